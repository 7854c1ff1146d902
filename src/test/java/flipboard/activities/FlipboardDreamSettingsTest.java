/*
 * Opens the daydream settings screen and taps the update row, which raises a MaterialDialog list
 * of update choices. It then selects ALWAYS and checks that the choice reaches the static getter,
 * the shared preference and the row's visible text. The dialog list is indexed by the enum's
 * ordinal, and the test relies on that both to read the Wi-Fi label and to click ALWAYS.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

public class FlipboardDreamSettingsTest extends AppTest {

    /** The update row offers when to fetch stories; the chosen one is stored and shown. */
    @Test
    public void updateChoiceIsStored() {
        FlipboardDreamSettings settings = Robolectric.buildActivity(FlipboardDreamSettings.class).setup().get();
        // Before any choice is made, the stored update type reads as WIFI_ONLY.
        assertEquals(FlipboardDreamSettings$UpdateType.WIFI_ONLY, FlipboardDreamSettings.getUpdateType());
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        // Position and id 1 select the update row; no view is passed.
        list.performItemClick(null, 1, 1);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Only on Wi-Fi", dialog.getListView().getAdapter().getItem(FlipboardDreamSettings$UpdateType.WIFI_ONLY.ordinal()).toString());
        int always = FlipboardDreamSettings$UpdateType.ALWAYS.ordinal();
        dialog.getListView().performItemClick(null, always, always);
        idle();
        assertEquals(FlipboardDreamSettings$UpdateType.ALWAYS, FlipboardDreamSettings.getUpdateType());
        // The enum constant's name is what ends up stored under daydream_fetch_items.
        assertEquals("ALWAYS", FlipboardManager.instance.sharedPreferences.getString("daydream_fetch_items", null));
        assertTrue(flipboard.testing.Screens.texts(list).contains("Always"));
    }
}

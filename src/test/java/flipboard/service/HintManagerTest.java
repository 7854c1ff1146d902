/*
 * Tests how `HintManager` shows the server's hints on the root screen. `openMain` signs up a user,
 * sets the first-launch flags to false, builds `MainActivity` and waits until the hints have
 * loaded into `hintsByKey`. One test shows the home tab hint as a dialog, checks that its use is
 * counted and that it does not come back. The other turns the same hint into a light-box hint and
 * checks the activity it starts.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.LightBoxHintActivity;
import flipboard.activities.MainActivity;
import flipboard.model.ConfigHints$Hint;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class HintManagerTest extends AppTest {

    /** The root screen of a signed-up user once the server's hints are in. */
    private static MainActivity openMain() {
        Accounts.signUp("hints@example.com");
        // Both first-launch flags are written before the activity is built, so setup sees them.
        FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Hints load in the background; the tests below read them, so they wait until `hintsByKey`
        // is set.
        Accounts.waitFor(() -> HintManager.instance.hintsByKey != null);
        return main;
    }

    @Test
    public void theHomeTabHintShowsOnceAsTheServersHintsSay() {
        MainActivity main = openMain();
        final List<String> shown = new ArrayList<>();
        // The listener records the ids of hints reported as shown.
        HintManager.instance.addHintListener(id -> shown.add(id));

        HintManager.instance.showTabHints(null);
        idle();
        // A dialog hint is added under the tag `dialog_hint`.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_hint");
        assertNotNull(dialog);
        dialog.dismiss();
        idle();
        assertEquals("[homeTab]", shown.toString());
        // The shown count is written to `usagePrefs` under the hint's key in the background, so
        // the test waits for it to reach 1.
        Accounts.waitFor(() -> HintManager.instance.usagePrefs.getInt("hint-homeTab__count_", 0) == 1);

        // the hint's condition (shown fewer than once) keeps it from coming back
        HintManager.instance.showTabHints(null);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_hint"));
    }

    /** A light-box hint opens its page under a toolbar with the hint's title, and counts as shown. */
    @Test
    public void aLightBoxHintOpensItsPageWithItsTitle() {
        MainActivity main = openMain();
        // The first hint under `homeTabHint` is changed in place to a light-box hint with a page
        // address, so `showTabHints` takes that path.
        ConfigHints$Hint hint = HintManager.instance.hintsByKey.get("homeTabHint").get(0);
        hint.type = ConfigHints$Hint.TYPE_LIGHTBOX;
        hint.url = "https://tips.example.org/home";
        final List<String> shown = new ArrayList<>();
        HintManager.instance.addHintListener(id -> shown.add(id));

        // No `idle()` follows: the hint is reported and the activity started before `showTabHints`
        // returns.
        HintManager.instance.showTabHints(null);
        // recorded as shown, so that later hints may come
        assertEquals("[homeTab]", shown.toString());
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LightBoxHintActivity.class.getName(), intent.getComponent().getClassName());
        LightBoxHintActivity page = Robolectric.buildActivity(LightBoxHintActivity.class, intent).setup().get();
        // The started page's toolbar shows the hint's own title.
        assertEquals(hint.title, page.getToolbar().getTitle().toString());
    }
}

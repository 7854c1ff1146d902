package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.MainActivity;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class HintManagerTest extends AppTest {

    @Test
    public void theHomeTabHintShowsOnceAsTheServersHintsSay() {
        Accounts.signUp("hints@example.com");
        FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Accounts.waitFor(() -> HintManager.instance.hintsByKey != null);
        final List<String> shown = new ArrayList<>();
        HintManager.instance.addHintListener(id -> shown.add(id));

        HintManager.instance.showTabHints(null);
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_hint");
        assertNotNull(dialog);
        dialog.dismiss();
        idle();
        assertEquals("[homeTab]", shown.toString());
        Accounts.waitFor(() -> HintManager.instance.usagePrefs.getInt("hint-homeTab__count_", 0) == 1);

        // the hint's condition (shown fewer than once) keeps it from coming back
        HintManager.instance.showTabHints(null);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_hint"));
    }
}

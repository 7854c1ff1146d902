/*
 * Signs a user up, opens LogOutActivity, which shows a confirmation dialog, and clicks one of its
 * buttons by label. Sign out must finish the screen with RESULT_OK, clear the user's uid and
 * remove the stored uid preference. Cancel must finish with RESULT_CANCELED and leave the uid set.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class LogOutActivityTest extends AppTest {

    @Test
    public void confirmingSignsOutAndLeavesAnAnonymousUser() throws Exception {
        Accounts.signUp("leaver@example.com");
        // Establishes that a uid is set, so the later assertFalse shows the sign out cleared it.
        assertTrue(FlipboardManager.instance.user.isUidSet());
        LogOutActivity activity = Robolectric.buildActivity(LogOutActivity.class, new Intent()).setup().get();
        // Lets the confirmation dialog show before its text is read.
        idle();
        assertTrue(Screens.dialogTexts().contains("Your accounts and settings will be removed from this device."));

        Screens.clickInDialog("Sign out");
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertFalse(FlipboardManager.instance.user.isUidSet());
        // Both the in-memory user and the stored preference must lose the uid.
        assertEquals(null, FlipboardManager.instance.sharedPreferences.getString("uid", null));
    }

    @Test
    public void cancelClosesTheScreenAndKeepsTheUser() throws Exception {
        Accounts.signUp("stayer@example.com");
        LogOutActivity activity = Robolectric.buildActivity(LogOutActivity.class, new Intent()).setup().get();
        idle();
        Screens.clickInDialog("Cancel");
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertTrue(FlipboardManager.instance.user.isUidSet());
    }
}

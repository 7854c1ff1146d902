/*
 * Runs the About screen under DebugBuildApplication and checks each of its actions in turn. The
 * version text must include the app version and the device id must be shown. Tapping the visible
 * user id must put the user's uid on the clipboard. The Terms of use, Privacy and licenses entries
 * must each start an activity. The terms and privacy intents are compared with the config's URLs,
 * and the licenses intent is built into a GenericFragmentActivity whose first fragment must be
 * LicensesFragment.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.DebugBuildApplication;

@Config(application = DebugBuildApplication.class)
public class AboutActivityTest extends AppTest {

    /** About shows the version, copies the user id and opens the terms, privacy and licenses. */
    @Test
    public void aboutShowsVersionCopiesUidAndOpensLicenses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(about.flipboardVersion.getText().toString().contains(FlipboardApplication.getAppVersion()));
        assertEquals(FlipboardManager.instance.udid, about.udid.getText().toString());
        assertEquals(View.VISIBLE, about.userId.getVisibility());
        about.userId.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FlipboardManager.instance.user.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Waiting for the terms URL makes sure the config has arrived, so neither URL check
        // compares against a value that is still null.
        Accounts.waitFor(() -> FlipboardManager.instance.getConfig().TermsOfUseURLString != null);
        flipboard.testing.Screens.find(about.getWindow().getDecorView(), "Terms of use").performClick();
        assertEquals(FlipboardManager.instance.getConfig().TermsOfUseURLString, Shadows.shadowOf(about).getNextStartedActivity().getStringExtra("detail_open_url"));
        flipboard.testing.Screens.find(about.getWindow().getDecorView(), "Privacy").performClick();
        assertEquals(FlipboardManager.instance.getConfig().PrivacyPolicyURLString, Shadows.shadowOf(about).getNextStartedActivity().getStringExtra("detail_open_url"));
        flipboard.testing.Screens.find(about.getWindow().getDecorView(), about.getString(flipboard.app.R.string.licenses_title)).performClick();
        Intent licenses = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(15, licenses.getIntExtra("generic_fragment_type", 0));
        GenericFragmentActivity screen = Robolectric.buildActivity(GenericFragmentActivity.class, licenses).setup().get();
        // idle() lets the fragment transaction run, so the fragment list is filled before its
        // first entry is read.
        idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof LicensesFragment);
    }
}

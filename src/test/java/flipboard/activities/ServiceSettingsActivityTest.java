/*
 * Checks that a connected service appears in the app's account settings and that the service's own
 * settings screen keeps a change. The test signs in through the Facebook path and opens the
 * settings. It follows the account row's click to ServiceSettingsActivity, ticks a checkbox, and
 * checks the value both in the static field and in the stored preferences.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.CheckBox;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class ServiceSettingsActivityTest extends AppTest {

    /** The account row of a connected service opens its settings, and a setting is kept. */
    @Test
    public void accountRowOpensTheServicesSettingsAndKeepsAChange() throws Exception {
        // what the Facebook sign-in hands the app once the user has signed in there
        AtomicReference<Object> answer = new AtomicReference<>();
        // The wait below, not the observer, decides when sign-in is done: it polls until the user
        // has a facebook account.
        FlipboardManager.instance.loginWithFacebook("fb-1001", "test", (sender, message, arg) -> answer.set(message));
        Accounts.waitFor(() -> FlipboardManager.instance.user.getAccountForService("facebook") != null);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", 0)).setup().get();
        idle();
        // The preference fragment is a platform fragment, so it is found through
        // getFragmentManager and not the support manager.
        FLPreferenceFragment fragment = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceCategory accounts = (PreferenceCategory) fragment.findPreference("pref_cat_account_settings");
        // Only the one connected service is listed.
        assertEquals(1, accounts.getPreferenceCount());
        Preference row = accounts.getPreference(0);
        assertEquals("Facebook", row.getTitle().toString());
        // Calling the listener directly does what a tap on the row does and starts the service
        // settings activity.
        row.getOnPreferenceClickListener().onPreferenceClick(row);

        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        // The service is passed on as the "account_id" extra.
        assertEquals("facebook", next.getStringExtra("account_id"));
        ServiceSettingsActivity service = Robolectric.buildActivity(ServiceSettingsActivity.class, next).setup().get();
        CheckBox implicitShare = (CheckBox) Screens.find(service.getWindow().getDecorView(), "implicit share facebook");
        implicitShare.performClick();
        assertTrue(Facebook.implicit_share_facebook);
        // Both checks are needed: the first reads the in-memory field, the second the saved
        // preference read back through Settings.
        assertTrue(Settings.getPrefsFor(Facebook.class).getBoolean("implicit_share_facebook", false));
    }
}

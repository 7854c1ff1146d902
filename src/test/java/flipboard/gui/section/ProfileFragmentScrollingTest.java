package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashSet;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;

public class ProfileFragmentScrollingTest extends AppTest {

    private ContentDrawerPhoneActivity openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDrawerPhoneActivity.class).putExtra("open_in_account", true);
        return Robolectric.buildActivity(ContentDrawerPhoneActivity.class, intent).setup().get();
    }

    /** F5: the signed-in user's profile lists the user's magazines in its grid. */
    @Test
    public void profileShowsTheUsersMagazines() {
        Accounts.signUp("f5@example.com");
        Accounts.createMagazine("Birds");
        ContentDrawerPhoneActivity activity = openProfile();
        final ProfileFragmentScrolling profile = (ProfileFragmentScrolling) activity.getSupportFragmentManager().findFragmentByTag("PROFILE");
        idle();
        Accounts.waitFor(() -> {
            for (int i = 0; i < profile.magazineGridComponent.gridView.adapter.getCount(); i++) {
                Object item = profile.magazineGridComponent.gridView.adapter.getItem(i);
                if (item instanceof Magazine && "Birds".equals(((Magazine) item).title)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** D18: the followers metric lists the people who follow the user, not the ones the user follows. */
    @Test
    public void followersMetricListsTheUsersFollowers() throws Exception {
        String bob = Users.createAccount(server, "bob@example.com");
        String cy = Users.createAccount(server, "cy@example.com");
        String dee = Users.createAccount(server, "dee@example.com");
        Accounts.signUp("d18@example.com");
        String uid = FlipboardManager.instance.user.uid;
        Users.follow(server, bob, uid);
        Users.follow(server, cy, uid);
        Users.follow(server, uid, dee);
        ContentDrawerPhoneActivity activity = openProfile();
        Accounts.waitFor(() -> Social.findText(activity.getWindow().getDecorView(), "followers") != null);
        ((View) Social.findText(activity.getWindow().getDecorView(), "followers").getParent()).performClick();

        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        GenericFragmentActivity list = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        assertTrue(Screens.texts(list.getWindow().getDecorView()), Screens.texts(list.getWindow().getDecorView()).contains("2 followers"));
        UserListFragment fragment = (UserListFragment) list.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        Accounts.waitFor(() -> fragment.people.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(bob, cy)), new HashSet<>(Arrays.asList(fragment.people.get(0).userID, fragment.people.get(1).userID)));
    }

    /** E9: the create tile asks for a title and creates the magazine on the server. */
    @Test
    public void createTileCreatesAMagazine() {
        Accounts.signUp("e9@example.com");
        ContentDrawerPhoneActivity activity = openProfile();
        ProfileFragmentScrolling profile = (ProfileFragmentScrolling) activity.getSupportFragmentManager().findFragmentByTag("PROFILE");
        Accounts.waitFor(() -> FlipboardManager.instance.user.magazines != null);
        profile.onCreateTileSelected();
        idle();
        FLAlertDialogFragment dialog = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_magazine");
        ((EditText) dialog.contentView).setText("Kites");
        dialog.listener.onPositiveClicked(dialog);

        Accounts.waitFor(() -> Accounts.call(this, "/v1/curator/magazines", "userid", FlipboardManager.instance.user.uid)
                .getAsJsonArray("magazines").size() == 1);
        Accounts.waitFor(() -> !FlipboardManager.instance.user.magazines.isEmpty());
        assertEquals("Kites", FlipboardManager.instance.user.magazines.get(0).title);
    }

    /** B6: signing out while the profile asks to confirm the email (an account made through Twitter has none). */
    @Test
    public void signingOutFromSettingsWhileTheEmailIsUnconfirmed() {
        AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.loginWithService("twitter", "tw-token-b6", null, "test", (sender, m, data) -> message.set(m));
        Accounts.waitFor(() -> message.get() == FlipboardManager.CreateAccountMessage.SUCCEEDED);
        ContentDrawerPhoneActivity profile = openProfile();
        idle();
        assertNotNull(profile.findViewById(R.id.confirm_email_header));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        FLPreferenceFragment preferences = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), preferences.findPreference("pref_sign_out"));
        idle();
        assertTrue(Screens.dialogTexts().contains("Your accounts and settings will be removed from this device."));
        assertFalse(Screens.dialogTexts().contains("%s"));
        assertTrue(Screens.clickInDialog("Sign out"));
        idle();
        assertFalse(FlipboardManager.instance.user.isUidSet());
    }
}

package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import java.util.concurrent.atomic.AtomicReference;

import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Users;

public class ProfileFragmentScrollingTest extends AppTest {

    private ContentDrawerPhoneActivity openProfile() {
        // The open_in_account extra makes the drawer open on the account's profile, which the
        // PROFILE tag lookup below depends on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentDrawerPhoneActivity.class).putExtra("open_in_account", true);
        return Robolectric.buildActivity(ContentDrawerPhoneActivity.class, intent).setup().get();
    }

    private static ProfileFragmentScrolling profile(ContentDrawerPhoneActivity activity) {
        return (ProfileFragmentScrolling) activity.getSupportFragmentManager().findFragmentByTag("PROFILE");
    }

    /** Answers whether the profile's magazine grid shows a tile of the magazine with the title. */
    private static boolean gridShows(ProfileFragmentScrolling profile, String title) {
        // The grid component may not exist yet while the profile is still loading, so a missing
        // grid counts as not shown instead of throwing.
        if (profile.magazineGridComponent == null) {
            return false;
        }
        FLDynamicGridView grid = profile.magazineGridComponent.gridView;
        for (int i = 0; i < grid.adapter.getCount(); i++) {
            Object item = grid.adapter.getItem(i);
            // Only Magazine items are compared, because the adapter also holds tiles that are not
            // magazines, such as the create tile.
            if (item instanceof Magazine && title.equals(((Magazine) item).title)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the grid's tile: a magazine with the title, or the create tile for null. */
    private static void tapTile(ProfileFragmentScrolling profile, String title) {
        FLDynamicGridView grid = profile.magazineGridComponent.gridView;
        for (int i = 0; i < grid.adapter.getCount(); i++) {
            Object item = grid.adapter.getItem(i);
            // With a null title the first non-null item that is not a Magazine is taken, which is
            // the create tile. Otherwise the first magazine with an equal title is taken. A null
            // view is passed, so the click relies only on the position.
            if (item != null && (title == null ? !(item instanceof Magazine) : item instanceof Magazine && title.equals(((Magazine) item).title))) {
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** After signing up on the open profile, a new magazine shows in its grid and count. */
    @Test
    public void profileShowsTheUsersMagazines() {
        ProfileFragmentScrolling profile = profile(openProfile());
        Accounts.signUp("f5@example.com");
        // Opened before sign-up, the profile must switch to the new account, showing the public
        // placeholder tile and a magazine count of 0.
        Accounts.waitFor(() -> gridShows(profile, "New public magazine") && Screens.texts(profile.headerView).contains("0\nmagazines"));
        Accounts.createMagazine("Birds");

        Accounts.waitFor(() -> gridShows(profile, "Birds"));
        // The count moves from 0 to 1 after a real magazine is created, so the placeholder tile
        // itself is not counted.
        Accounts.waitFor(() -> Screens.texts(profile.headerView).contains("1\nmagazines"));
    }

    /** The first magazine dropped on the last one moves behind it, on the server too (the create tile after it is no magazine). */
    @Test
    @Config(qualifiers = "w320dp-h1000dp")
    public void firstMagazineDroppedOnTheLastMovesBehindIt() {
        ProfileFragmentScrolling profile = profile(openProfile());
        Accounts.signUp("order@example.com");
        Accounts.createMagazine("Birds");
        Accounts.createMagazine("Trees");
        Accounts.waitFor(() -> gridShows(profile, "Trees"));
        FLDynamicGridView grid = profile.magazineGridComponent.gridView;
        // firstItemPosition skips the grid's leading views, such as the header, so first is the
        // child index of the first magazine tile.
        int first = grid.firstItemPosition;
        // Both tiles must be laid out as children before their views and bounds can be used for
        // the drag.
        Accounts.waitFor(() -> grid.getChildCount() > first + 1);
        String title = ((Magazine) grid.adapter.getItem(first)).title;
        // The long click starts a drag of the first tile. The up event 5 px inside the last tile's
        // corner drops it there without any move events.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(first), first, 0);
        View last = grid.getChildAt(first + 1);
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, last.getLeft() + 5, last.getTop() + 5, 0));
        // With two magazines, the dragged title must end up second on the server, which shows the
        // new order was saved and not just drawn.
        Accounts.waitFor(() -> title.equals(Accounts.call(server, "/v1/curator/magazines", "userid", FlipboardManager.instance.user.uid)
                .getAsJsonArray("magazines").get(1).getAsJsonObject().get("title").getAsString()));
    }

    /** The profile header spans the grid's width, and the magazine tiles stand right below it, also when its counts come in later and it grows. */
    @Test
    @Config(qualifiers = "w320dp-h1000dp")
    public void tilesStandBelowTheHeader() {
        Accounts.signUp("f5b@example.com");
        Accounts.waitFor(() -> FlipboardManager.instance.user.magazines != null);
        // the profile opens while the server cannot be reached: its counts come with the next magazine
        FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl", "http://127.0.0.1:9").commit();
        ProfileFragmentScrolling profile = profile(openProfile());
        FLDynamicGridView grid = profile.magazineGridComponent.gridView;
        Accounts.waitFor(() -> grid.getChildCount() > grid.firstItemPosition);
        // The real server is restored before the next magazine is created, so the header's later
        // counts come in and make it grow.
        FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        Accounts.createMagazine("Kites");
        Accounts.waitFor(() -> Screens.texts(profile.headerView).contains("1\nmagazines"));
        // One second of looper time lets the grid lay out again after the header grows, before the
        // bounds are compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first tile's top must equal the header's bottom, with no gap or overlap after the
        // header changes height.
        assertEquals(FLDynamicGridView.FLDynamicGridAdapter.getHeaderView(grid.adapter).getBottom(), grid.getChildAt(grid.firstItemPosition).getTop());
        // and the header spans the row, its name and counts uncut
        assertEquals(grid.getWidth(), profile.headerView.getWidth());
    }

    /** The followers metric lists the people who follow the user, not the ones the user follows. */
    @Test
    public void followersMetricListsTheUsersFollowers() throws Exception {
        String bob = Users.createAccount(server, "bob@example.com", "");
        String cy = Users.createAccount(server, "cy@example.com", "");
        String dee = Users.createAccount(server, "dee@example.com", "");
        Accounts.signUp("d18@example.com");
        String uid = FlipboardManager.instance.user.uid;
        // follow(a, b) is used here as a following b, so bob and cy are followers, while dee is
        // someone the user follows and must not be listed.
        Users.follow(server, bob, uid);
        Users.follow(server, cy, uid);
        Users.follow(server, uid, dee);
        ContentDrawerPhoneActivity activity = openProfile();
        // The metric's parent view is the one clicked, because the label alone may not take the
        // tap.
        Accounts.waitFor(() -> Screens.find(activity.getWindow().getDecorView(), "followers") != null);
        ((View) Screens.find(activity.getWindow().getDecorView(), "followers").getParent()).performClick();

        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        GenericFragmentActivity list = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        assertTrue(Screens.texts(list.getWindow().getDecorView()), Screens.texts(list.getWindow().getDecorView()).contains("2 followers"));
        UserListFragment fragment = (UserListFragment) list.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        Accounts.waitFor(() -> fragment.people.size() == 2);
        // Sets are compared because the list's order is not part of what this test checks.
        assertEquals(new HashSet<>(Arrays.asList(bob, cy)), new HashSet<>(Arrays.asList(fragment.people.get(0).userID, fragment.people.get(1).userID)));
    }

    /** The private placeholder tile creates a private magazine; the create tile asks for a title. */
    @Test
    public void createTilesCreateMagazines() {
        Accounts.signUp("e9@example.com");
        ContentDrawerPhoneActivity activity = openProfile();
        ProfileFragmentScrolling profile = profile(activity);
        Accounts.waitFor(() -> FlipboardManager.instance.user.magazines != null);
        // Tapping the private placeholder creates the private magazine straight away, and the
        // public placeholder leaves the grid once a real magazine exists.
        tapTile(profile, "New private magazine");
        Accounts.waitFor(() -> gridShows(profile, "New private magazine") && !gridShows(profile, "New public magazine"));
        tapTile(profile, null);
        // The create tile opens its title dialog under the create_magazine tag, and the dialog's
        // content view is the EditText for the title.
        FLAlertDialogFragment dialog = (FLAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_magazine");
        ((EditText) dialog.contentView).setText("Kites");
        Screens.clickInDialog("OK");

        Accounts.waitFor(() -> Accounts.call(server, "/v1/curator/magazines", "userid", FlipboardManager.instance.user.uid)
                .getAsJsonArray("magazines").size() == 2);
        JsonArray magazines = Accounts.call(server, "/v1/curator/magazines", "userid", FlipboardManager.instance.user.uid).getAsJsonArray("magazines");
        // The private magazine was created first, so it comes first in the server's list and Kites
        // comes second.
        assertEquals("privateMagazine", magazines.get(0).getAsJsonObject().get("magazineVisibility").getAsString());
        assertEquals("Kites", magazines.get(1).getAsJsonObject().get("title").getAsString());
    }

    /** A new magazine's fetch ends with no items: the empty-magazine screen takes the loading page's place. */
    @Test
    public void anEmptyMagazineSaysItHasNothingYet() {
        Accounts.signUp("e9b@example.com");
        ContentDrawerPhoneActivity activity = openProfile();
        ProfileFragmentScrolling profile = profile(activity);
        Accounts.createMagazine("Harbour Walks");
        Accounts.waitFor(() -> gridShows(profile, "Harbour Walks"));
        tapTile(profile, "Harbour Walks");
        SectionTabletActivity section = Robolectric.buildActivity(SectionTabletActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        // The section finishes itself once its fetch comes back empty, and the screen it starts is
        // the empty-magazine page checked below.
        Accounts.waitFor(section::isFinishing);
        GenericFragmentActivity empty = Robolectric.buildActivity(GenericFragmentActivity.class, Shadows.shadowOf(section).getNextStartedActivity()).setup().get();
        String texts = Screens.texts(empty.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Harbour Walks") && texts.contains("Nothing to see here yet."));
    }

    /** A Twitter sign-up from the signed-out profile's Create account swaps it for the account's profile. */
    @Test
    public void twitterSignUpFromTheProfileShowsTheAccountsProfile() {
        ContentDrawerPhoneActivity activity = openProfile();
        ProfileFragmentScrolling profile = profile(activity);
        profile.container.findViewById(R.id.create_account_button).performClick();
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        TwitterLoginButton twitter = signUp.findViewById(R.id.sso_twitter);
        // The Twitter callback is called directly with a built session (token, secret, user id 55
        // and screen name gull_tw), so no Twitter network call is made.
        twitter.getCallback().success(new Result<>(new TwitterSession(new TwitterAuthToken("tw-b5", "secret"), 55L, "gull_tw")));

        Accounts.waitFor(() -> profile.magazineGridComponent != null && Screens.texts(profile.headerView).contains("@gull_tw"));
        // The profile must replace its signed-out view, so the create-account button is gone from
        // the container.
        assertEquals(null, profile.container.findViewById(R.id.create_account_button));
    }

    /** Signing out while the profile asks to confirm the email (an account made through Twitter has none). */
    @Test
    public void signingOutFromSettingsWhileTheEmailIsUnconfirmed() {
        AtomicReference<Object> message = new AtomicReference<>();
        // The login callback stores the last message it gets, and the wait compares it by identity
        // with the SUCCEEDED constant.
        FlipboardManager.instance.loginWithService("twitter", "tw-token-b6", null, "test", (sender, m, data) -> message.set(m));
        Accounts.waitFor(() -> message.get() == FlipboardManager.CreateAccountMessage.SUCCEEDED);
        ContentDrawerPhoneActivity profile = openProfile();
        idle();
        assertNotNull(profile.findViewById(R.id.confirm_email_header));

        // pref_section_key 0 opens settings on the section that holds the sign-out preference.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        FLPreferenceFragment preferences = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), preferences.findPreference("pref_sign_out"));
        idle();
        assertTrue(Screens.dialogTexts().contains("Your accounts and settings will be removed from this device."));
        // The dialog text must have no leftover %s, which would show that a format argument was
        // never filled in.
        assertFalse(Screens.dialogTexts().contains("%s"));
        Screens.clickInDialog("Sign out");
        idle();
        // After signing out, the manager's user no longer has a uid.
        assertFalse(FlipboardManager.instance.user.isUidSet());
    }
}

/*
 * Checks the section actions that act on other users, such as block and mute, along with the menu
 * items that follow a section, open the article options or start audio. Tests create accounts on
 * the test server, sign in through Accounts and open sections through Social or
 * SectionFragmentTest. They work the fragment's menu, confirm dialogs through Screens and then
 * wait until the server or the local section reflects the change. The pageMenu helper waits for a
 * loaded section page before it reads its toolbar menu, and blocks reads a user's block list back
 * from the server.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import flipboard.activities.AudioPlayerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.MuteActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.gui.FLSearchView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.util.SocialHelper;

public class SectionFragmentBlockTest extends AppTest {

    /** D: block and unblock a profile found by search. */
    @Test
    public void blockFromTheProfileMenuIsListedThenRemovedByUnblock() throws Exception {
        // The other account is created first, so the signUp that follows leaves the blocker as the
        // signed-in user.
        String other = Users.createAccount(server, "blocked@example.com", "Other Reader");
        String uid = Accounts.signUp("blocker@example.com");
        // A search view hosted in a TOC activity; its child at index 1 is taken as the results
        // list.
        FLSearchView search = new FLSearchView(Robolectric.buildActivity(TOCActivity.class).setup().get());
        search.setSearchQuery("Other");
        ListView results = (ListView) search.getChildAt(1);
        // The wait ends only once the first result is the other reader, so the click below opens
        // that profile.
        Accounts.waitFor(() -> results.getCount() > 0 && "Other Reader".equals(((SearchResultItem) results.getItemAtPosition(0)).title));
        results.performItemClick(null, 0, 0);
        // The section id is the user's id prefixed by "flipboard/user%2F", with its slash
        // percent-encoded.
        SectionTabletActivity activity = Social.openSection("flipboard/user%2F" + other);
        SectionFragment fragment = activity.sectionFragment;
        // The message shows the section's user id, which helps when the opened section is not the
        // expected profile.
        assertTrue("userid " + fragment.section.tocSection.userid, other.equals(fragment.section.tocSection.userid));

        // Blocking asks first, so the dialog is read after the looper has run.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        idle();
        // the confirmation names the user, as the server's profile header gives the name
        assertTrue(Screens.dialogTexts(), Screens.dialogTexts().startsWith("Block Other Reader?\nYou won't see comments from Other Reader"));
        Screens.clickInDialog(activity.getString(R.string.share_block_alert_continue_label));
        // The id is matched with its quotes, so one user id inside a longer one cannot pass the
        // check.
        Accounts.waitFor(() -> blocks(uid).contains("\"" + other + "\""));
        // The server's list and the local section's blocked flag are both awaited, since each is
        // updated on its own.
        Accounts.waitFor(() -> fragment.section.isAuthorBlocked());

        // The same menu item, chosen on a blocked author, unblocks without a confirm step, as no
        // dialog is clicked here.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        Accounts.waitFor(() -> !blocks(uid).contains("\"" + other + "\""));
    }

    /** "Mute user" in the menu of the profile's header page (its first page, built apart from the others) mutes the user. */
    @Test
    public void muteFromTheProfileMenuIsKeptOnTheServer() throws Exception {
        String other = Users.createAccount(server, "muted@example.com", "Other Reader");
        String uid = Accounts.signUp("muter@example.com");
        // past the first-run screen, so section pages have their menu
        FlipboardManager.instance.clearFirstLaunch();
        // The profile is opened as a link would open it, with the section added to the user
        // beforehand.
        SectionTabletActivity activity = openProfile(other);

        // Waits until the page shown is the profile cover, because only that page's menu is the
        // one checked.
        Accounts.waitFor(() -> ((SectionPage) activity.sectionFragment.getFlipViews().getCurrentView().getChild()).group.type == Group$Type.PROFILE_COVER);
        Menu menu = pageMenu(activity.sectionFragment);
        assertTrue(menu.findItem(R.id.mute_user).isVisible());
        // The mute action opens a dialog, and its mute choice is clicked once the looper has run.
        assertTrue(menu.performIdentifierAction(R.id.mute_user, 0));
        idle();
        Screens.clickInDialog(activity.getString(R.string.dialog_mute_item));
        // The getState call takes no extra query. The mute is kept when the saved state names the
        // other user as an authorID.
        Accounts.waitFor(() -> Social.get(server, "flipboard/getState", uid, null).toString().contains("\"authorID\":\"" + other + "\""));
    }

    /** Muting an author puts a note naming the author in place of the author's stories; after muting and after unmuting (which clear the section caches) another story still on screen opens. */
    @Test
    public void authorMuteReplacesTheAuthorsStoriesAndOthersStillOpen() throws Exception {
        Accounts.signUp("authormuter@example.com");
        // a section the user follows, as the home feed is
        FlipboardManager.instance.user.addSection(new Section(Social.SCIENCE, "Science", "flipboard", null, false), true, false, "test");
        SectionFragment fragment = SectionFragmentTest.open(Social.SCIENCE);
        FeedItem item = fragment.section.getItems().get(0);
        // The mute dialog is opened directly for the section's first item, without a card menu.
        SocialHelper.showMuteDialog((FlipboardActivity) fragment.getActivity(), fragment.section, item);
        idle();
        Screens.clickInDialog(fragment.getString(R.string.dialog_mute_item));
        idle();
        String page = Screens.texts(fragment.getView());
        // The whole page text is the failure message, so a failure shows what the page held
        // instead.
        assertTrue(page, page.contains(fragment.getString(R.string.author_muted_message)) && !page.contains(item.getTitle()));
        // Moves to the next page so that the card tapped is a story other than the muted one.
        SectionFragmentTest.drag(fragment.getFlipViews(), -0.6f);
        Intent detail = SectionFragmentTest.tapCard(fragment);
        // A DetailActivity that is not finishing after setup has found the item it was given.
        assertFalse(Robolectric.buildActivity(DetailActivity.class, detail).setup().get().isFinishing());

        MuteActivity mutes = Robolectric.buildActivity(MuteActivity.class).setup().get();
        ListView list = Screens.find(mutes.getWindow().getDecorView(), ListView.class);
        // The first row of the mute list is chosen, which per the description unmutes the author.
        // The tap that follows checks that stories still open after the caches are cleared again.
        list.performItemClick(null, 0, 0);
        detail = SectionFragmentTest.tapCard(fragment);
        assertFalse(Robolectric.buildActivity(DetailActivity.class, detail).setup().get().isFinishing());
    }

    /** A topic's pages offer none of the items that act on a profile's user, on the user's magazines or for debugging. */
    @Test
    public void topicPageMenuOffersNoProfileMagazineOrDebugItems() throws Exception {
        // past the first-run screen, so section pages have their menu
        FlipboardManager.instance.clearFirstLaunch();
        Menu menu = pageMenu(Social.openSection(Social.SCIENCE).sectionFragment);
        // Covers block and mute (profile), magazine preferences, add to cover (magazines), and
        // complete, sync and bypass shortener (debug).
        for (int id : new int[] {R.id.block_user, R.id.mute_user, R.id.magazine_prefs, R.id.add_to_cover, R.id.complete, R.id.sync, R.id.bypass_shortener}) {
            MenuItem item = menu.findItem(id);
            // An item passes if the menu lacks it or keeps it hidden, and a failure prints the
            // item.
            assertTrue(String.valueOf(item), item == null || !item.isVisible());
        }
    }

    /** The section menu's Follow and Unfollow act as the Follow button, Article options opens the density screen and Audio the player. */
    @Test
    public void followUnfollowArticleOptionsAndAudioAct() throws Exception {
        Accounts.signUp("menu@example.com");
        SectionFragment fragment = Social.openSection(Social.SCIENCE).sectionFragment;
        User user = FlipboardManager.instance.user;
        // Follow acts at once, while unfollow asks first and needs the dialog's button.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_follow)));
        Accounts.waitFor(() -> user.findSection(Social.SCIENCE).isFollowing());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_unfollow));
        idle();
        assertTrue(Screens.dialogTexts(), Screens.dialogTexts().contains("Stop following Science?"));
        Screens.clickInDialog(fragment.getString(R.string.unfollow_button));
        // After unfollowing, the user may have dropped the section entirely or kept it unfollowed,
        // and either passes.
        Accounts.waitFor(() -> user.findSection(Social.SCIENCE) == null || !user.findSection(Social.SCIENCE).isFollowing());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings_article_options_flownow));
        // getNextStartedActivity takes the intent off the queue, so the audio check below sees
        // only the player's intent.
        assertEquals(SettingsDensityActivity.class.getName(), Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_audio));
        assertEquals(AudioPlayerActivity.class.getName(), Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The menu of the section page shown, once it is no longer loading. */
    static Menu pageMenu(SectionFragment fragment) {
        // A LoadingPage is excluded, so the menu read belongs to a page whose content has loaded.
        Accounts.waitFor(() -> fragment.getFlipViews().getCurrentView().getChild() instanceof SectionPage
                && !(fragment.getFlipViews().getCurrentView().getChild() instanceof LoadingPage));
        return ((SectionPage) fragment.getFlipViews().getCurrentView().getChild()).header.getCompositeToolbar().activeToolbar.getMenu();
    }

    /** Opens the user's profile as a profile link does. */
    private static SectionTabletActivity openProfile(String userid) throws Exception {
        // The link carries a profile feed type, the user's remote id and id, and a title that
        // serves as the name shown.
        FeedSectionLink link = new FeedSectionLink();
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + userid;
        link.userID = userid;
        link.title = "Other Reader";
        // The section is added as a temporary section, so opening the remote id finds it with the
        // link's data.
        FlipboardManager.instance.user.addTempSection(new Section(link));
        return Social.openSection(link.remoteid);
    }

    private String blocks(String uid) throws Exception {
        // Asks the server for the user's flipboard blocks and returns the "result" part as text
        // for substring checks.
        return Social.get(server, "social/blocks", uid, "service=flipboard").get("result").toString();
    }
}

package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.SocialHelper;

public class MagazineMenuTest extends AppTest {
    /**
     * Both URLs are flipped into every test magazine, so tests can find an item by its source URL
     * and check that the other item is left alone.
     */
    static final String VENTS = "https://science.example.org/2026/12/hydrothermal-vents";
    static final String SKY = "https://science.example.org/2026/12/winter-sky";

    /** The signed-in user's magazine holding two flipped items (the sky one newest), opened as a section. */
    private SectionTabletActivity ownMagazine(String email) throws Exception {
        // past the first-run screen, so section pages have their menu
        FlipboardManager.instance.clearFirstLaunch();
        // Signing up comes after clearFirstLaunch and before the magazine is created, because
        // createMagazine and compose both act for the signed-in uid.
        Accounts.signUp(email);
        Accounts.createMagazine("Garden");
        String uid = FlipboardManager.instance.user.uid;
        Magazine magazine = FlipboardManager.instance.user.magazines.get(0);
        for (String url : new String[] {VENTS, SKY}) {
            // VENTS is flipped before SKY, which makes SKY the newer item.
            Accounts.call(server, "/v1/social/compose/" + uid, "userid", uid, "service", "flipboard", "url", url, "target", magazine.magazineTarget);
        }
        // opened from the user's magazine list, as the profile's magazine grid does
        ActivityUtil.openMagazine(Robolectric.buildActivity(TOCActivity.class).setup().get(), magazine, "profile");
        return Social.openSection(magazine.remoteid);
    }

    private static FeedItem item(SectionTabletActivity activity, String url) {
        // A linear search by source URL that answers the first match. A missing URL throws
        // AssertionError, so a wrong test setup fails loudly instead of acting on null.
        for (FeedItem item : activity.sectionFragment.section.getItems()) {
            if (url.equals(item.getSourceURL())) {
                return item;
            }
        }
        throw new AssertionError("no item " + url);
    }

    /** Taps an action of the item's action sheet. */
    public static void itemAction(SectionTabletActivity activity, FeedItem item, String action) {
        SocialHelper.showShareOptions(item, activity.sectionFragment.section, UsageEvent.SocialActionNavFrom.layout, activity);
        // idle lets the sheet's fragment be committed, so findFragmentByTag can find it.
        idle();
        ItemShareOptionsFragment sheet = (ItemShareOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("item_share_options");
        ListView actions = (ListView) sheet.getView().findViewById(R.id.item_action_options);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            // The adapter's items are compared to the action key with equals, so the action must
            // be given as the sheet's key (for example option_remove_from_magazine), not as its
            // displayed label.
            if (action.equals(actions.getAdapter().getItem(i))) {
                // The row view comes from the adapter itself because performItemClick needs a
                // view; the position is passed as the id as well.
                actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
                return;
            }
        }
        throw new AssertionError("no action " + action);
    }

    private JsonObject serverMagazine(String uid, boolean contributor) {
        // Contributed magazines and owned magazines come from separate endpoints, so a test passes
        // contributor=true to see magazines it was invited into.
        return Accounts.call(server, contributor ? "/v1/curator/contributorMagazines" : "/v1/curator/magazines", "userid", uid);
    }

    /** "remove from magazine" in the item's action sheet takes the item out of the magazine. */
    @Test
    public void removeFromMagazineTakesTheItemOut() throws Exception {
        SectionTabletActivity activity = ownMagazine("e8@example.com");
        String magazine = activity.sectionFragment.section.tocSection.remoteid;
        itemAction(activity, item(activity, VENTS), "option_remove_from_magazine");
        Accounts.waitFor(() -> !feed(server, magazine).contains(VENTS));
        // This check runs after the wait, so it proves that only the chosen item was removed and
        // not the whole feed.
        assertTrue(feed(server, magazine).contains(SKY));
    }

    /** The raw feed of a section on the server stand-in, as the signed-in user reads it. */
    public static String feed(FlapServer server, String sectionId) throws Exception {
        String uid = FlipboardManager.instance.user.uid;
        java.net.URL url = new java.net.URL(server.getBaseUrl() + "/v1/users/updateFeed/" + uid + "?userid=" + uid + "&sections="
                + java.net.URLEncoder.encode(sectionId, "UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() answers the whole
            // stream in one token. An empty response would make next() throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** "promote to cover" makes an item the magazine's cover; the section menu's cover entry resets it. */
    @Test
    public void promotedCoverIsSetThenReset() throws Exception {
        SectionTabletActivity activity = ownMagazine("e7@example.com");
        String uid = FlipboardManager.instance.user.uid;
        FeedItem vents = item(activity, VENTS);
        itemAction(activity, vents, "option_promote_to_cover");
        // The wait needs the coverItem key to exist first, because reading it before the request
        // lands would fail on a missing field.
        Accounts.waitFor(() -> serverMagazine(uid, false).getAsJsonArray("magazines").get(0).getAsJsonObject().has("coverItem"));
        assertEquals(vents.id, serverMagazine(uid, false).getAsJsonArray("magazines").get(0).getAsJsonObject().get("coverItem").getAsString());
        // The local section must agree with the server, so the new cover shows without a refetch.
        assertEquals(vents, activity.sectionFragment.section.coverItem.mainItem);

        // The same menu entry that sets a cover resets it here, which the wait checks by the
        // coverItem key going away.
        pageMenu(activity.sectionFragment, R.id.add_to_cover);
        Accounts.waitFor(() -> !serverMagazine(uid, false).getAsJsonArray("magazines").get(0).getAsJsonObject().has("coverItem"));
    }

    /** On the user's own magazine, Share (from the toolbar) shares as Share, Subscribe follows as Follow, and Remove deletes it after the settings' question (Cancel keeps it). */
    @Test
    public void shareSubscribeAndRemoveAct() throws Exception {
        SectionTabletActivity activity = ownMagazine("c13@example.com");
        String uid = FlipboardManager.instance.user.uid;
        String magazine = activity.sectionFragment.section.tocSection.remoteid;
        activity.sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_from_toolbar));
        // Exactly one shorten request proves that Share went through the section-sharing path once
        // and was not repeated.
        Accounts.waitFor(() -> server.requestCount("social/shortenSection") == 1);
        pageMenu(activity.sectionFragment, R.id.menu_remove);
        // Cancel must keep the magazine; the later Delete through the same menu id is what removes
        // it.
        Screens.clickInDialog("Cancel");
        activity.sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subscribe));
        Accounts.waitFor(() -> FlipboardManager.instance.user.findSection(magazine) != null && FlipboardManager.instance.user.findSection(magazine).isFollowing());

        // This second remove goes through onOptionsItemSelected directly, as a toolbar tap would,
        // while the first went through pageMenu, which also checks that the entry is visible.
        activity.sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove));
        idle();
        Screens.clickInDialog("Delete");
        Accounts.waitFor(() -> serverMagazine(uid, false).getAsJsonArray("magazines").size() == 0);
        // Deleting the open magazine must also close its section screen.
        assertTrue(activity.isFinishing());
    }

    /** Another account's magazine and a link token inviting contributors to it; answers {target, remoteid, token}. */
    private String[] invitingOwner() throws Exception {
        String owner = Users.createAccount(server, "owner@example.com", "");
        // The owner account is made on the server directly and is never signed in, so the
        // signed-in user stays whoever the test signs up next.
        JsonObject magazine = Accounts.call(server, "/v1/curator/createMagazine/" + owner, "userid", owner, "title", "Harbour").getAsJsonObject("magazine");
        String remoteid = magazine.get("remoteid").getAsString();
        String link = Accounts.call(server, "/v1/social/shortenSection/" + owner, "userid", owner, "sectionid", remoteid, "createAction", "inviteToContribute").get("result").getAsString();
        // The token is the text after the marker, whose 12 characters are skipped: a link ending
        // in ?inviteToken=abc gives abc. The array order target, remoteid, token is what every
        // caller indexes by.
        return new String[] {magazine.get("magazineTarget").getAsString(), remoteid, link.substring(link.indexOf("inviteToken=") + 12)};
    }

    /** The signed-in user contributing to another account's magazine holding two items, opened as a section with its contributors loaded. */
    private SectionFragment contributorInMagazine(String email) throws Exception {
        // The invite is made before sign-up, so the owner's account and magazine already exist
        // when the new user accepts.
        String[] invite = invitingOwner();
        // past the first-run screen, so section pages have their menu
        FlipboardManager.instance.clearFirstLaunch();
        Accounts.signUp(email);
        String uid = FlipboardManager.instance.user.uid;
        Accounts.call(server, "/v1/curator/acceptContributorInvite/" + uid, "userid", uid, "target", invite[0], "token", invite[2]);
        // The invite is accepted on the server behind the app's back, so the user's magazines are
        // refetched and awaited before the section opens.
        FlipboardManager.instance.user.fetchMagazines();
        Accounts.waitFor(() -> FlipboardManager.instance.user.getMagazineByRemoteId(invite[1]) != null);
        for (String url : new String[] {VENTS, SKY}) {
            Accounts.call(server, "/v1/social/compose/" + uid, "userid", uid, "service", "flipboard", "url", url, "target", invite[0]);
        }
        SectionFragment fragment = Social.openSection(invite[1]).sectionFragment;
        // The tests that use this fragment rely on a filled contributors list, both for the leave
        // entry and for checking that leaving empties it.
        Accounts.waitFor(() -> fragment.section.contributors != null && !fragment.section.contributors.isEmpty());
        return fragment;
    }

    /** Picks the item, which the page offers, in the menu of the section page shown (once it is no longer loading), as a tap in its toolbar does. */
    private static void pageMenu(SectionFragment fragment, int itemId) {
        Menu menu = SectionFragmentBlockTest.pageMenu(fragment);
        // Asserting visibility first makes a hidden entry fail the test, because
        // performIdentifierAction could still act on a hidden item.
        assertTrue(menu.findItem(itemId).isVisible());
        // idle lets any dialog the action opens appear before the caller taps in it.
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** A contributor leaves the magazine from its section menu; the open magazine asks the server only a few times. */
    @Test
    public void contributorLeavesTheMagazine() throws Exception {
        SectionFragment fragment = contributorInMagazine("e5@example.com");
        String uid = FlipboardManager.instance.user.uid;
        int fetches = server.requestCount("users/updateFeed");
        // Real time passes here so that background fetches can run; fewer than 10 new feed
        // requests in that window shows the open magazine is not refetching over and over.
        Thread.sleep(500);
        idle();
        assertTrue(server.requestCount("users/updateFeed") - fetches < 10);

        pageMenu(fragment, R.id.complete);
        Screens.clickInDialog("Remove");
        // Both the server's contributor list and the local section's contributors must empty, so
        // the menu reflects the leave without a reload.
        Accounts.waitFor(() -> serverMagazine(uid, true).getAsJsonArray("magazines").size() == 0);
        Accounts.waitFor(() -> fragment.section.contributors.isEmpty());
    }

    /** The invite link opened in the app leads a reader without an account, through sign-up, to taking the invite. */
    @Test
    public void inviteLinkLeadsThroughSignUpToTheInvite() throws Exception {
        String[] invite = invitingOwner();
        // The link has the shape the server's invite links take: the section path with the encoded
        // remote id, plus the token as a query parameter.
        Uri link = Uri.parse(server.getBaseUrl() + "/section/" + Uri.encode(invite[1]) + "?inviteToken=" + invite[2]);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // Each screen is built from the intent the previous one started, following the launch
        // chain from LaunchActivity to the section, then to first run.
        SectionTabletActivity section = Robolectric.buildActivity(SectionTabletActivity.class, Shadows.shadowOf(launch).getNextStartedActivity()).setup().get();
        // the section's answer carries the invite; without an account the reader is sent to make one
        Accounts.waitFor(section::isFinishing);
        ActivityController<FirstRunActivity> firstRun = Robolectric.buildActivity(FirstRunActivity.class, Shadows.shadowOf(section).getNextStartedActivity()).setup();
        String uid = Accounts.signUp("e6link@example.com");
        // Pausing and resuming the first-run screen lets it notice the account that sign-up just
        // made, which is what moves the chain on to the section.
        firstRun.pause().resume();

        Robolectric.buildActivity(SectionTabletActivity.class, Shadows.shadowOf(firstRun.get()).getNextStartedActivity()).setup();
        // The wait on the server's contributor list shows the invite was taken for the new uid,
        // and the dialog wait shows the user was told.
        Accounts.waitFor(() -> serverMagazine(uid, true).getAsJsonArray("magazines").size() == 1);
        Accounts.waitFor(() -> Screens.dialogTexts().contains("You are now a contributor to Harbour."));
    }

    /** "leave" on a section that is not one of the user's magazines does nothing. */
    @Test
    public void leavingASectionNotYoursDoesNothing() throws Exception {
        Social.openSection(Social.SCIENCE).sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        idle();
        // No dialog may open at all, so the leave action has no effect on a section the user does
        // not own or contribute to.
        assertEquals("", Screens.dialogTexts());
    }

    /** Leaving a magazine already left on another device says that it failed. */
    @Test
    public void leavingTwiceSaysItFailed() throws Exception {
        SectionFragment fragment = contributorInMagazine("e5b@example.com");
        String uid = FlipboardManager.instance.user.uid;
        // The confirmation is opened before the server removal, so the user taps Remove in a
        // dialog that was shown while still a contributor.
        pageMenu(fragment, R.id.complete);
        // getAllMagazines().get(0) is taken as the contributed magazine, because this user owns
        // none.
        Accounts.call(server, "/v1/curator/removeContributor/" + uid, "userid", uid, "target", FlipboardManager.instance.user.getAllMagazines().get(0).magazineTarget);

        Screens.clickInDialog("Remove");
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast's text is compared with the trailing line break that Screens.texts gives it
        // here.
        assertEquals(fragment.getString(R.string.generic_error_message) + "\n", Screens.texts(ShadowToast.getLatestToast().getView()));
    }

    /** Back from signing up with an invite, the section accepts it and says so. */
    @Test
    public void inviteIsAcceptedAfterSigningUp() throws Exception {
        String[] token = invitingOwner();
        Accounts.signUp("e6@example.com");
        String uid = FlipboardManager.instance.user.uid;
        SectionTabletActivity activity = Social.openSection(token[1]);
        Invite invite = new Invite();
        invite.magazineTarget = token[0];
        invite.inviteToken = token[2];
        invite.title = "Harbour";

        // the invite dialog's "create account" button, and the sign-up screen's answer with the invite it was given
        ActivityUtil.openCreateAccount(activity, false, invite.toString(), "invite", 7737);
        Intent signUp = Shadows.shadowOf(activity).getNextStartedActivity();
        // The result hands back the same invite string the sign-up intent carried, as the sign-up
        // screen would on success, and this triggers the section's accept path.
        Shadows.shadowOf(activity).receiveResult(signUp, Activity.RESULT_OK, new Intent().putExtra("extra_invite", signUp.getStringExtra("extra_invite")));
        Accounts.waitFor(() -> serverMagazine(uid, true).getAsJsonArray("magazines").size() == 1);
        Accounts.waitFor(() -> Screens.dialogTexts().contains("Harbour"));
    }
}

package flipboard.gui.section;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;

public class SectionFragmentBlockTest extends AppTest {

    @Test
    public void blockFromTheProfileMenuIsListedThenRemovedByUnblock() throws Exception {
        String other = Users.createAccount(server, "blocked@example.com", "Other Reader");
        String uid = Accounts.signUp("blocker@example.com");
        SectionTabletActivity activity = openProfile(other);
        SectionFragment fragment = activity.sectionFragment;
        assertTrue("userid " + fragment.section.tocSection.userid, other.equals(fragment.section.tocSection.userid));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        idle();
        // the confirmation names the user, as the server's profile header gives the name
        assertTrue(Screens.dialogTexts(), Screens.dialogTexts().startsWith("Block Other Reader?\nYou won't see comments from Other Reader"));
        Screens.clickInDialog(activity.getString(R.string.share_block_alert_continue_label));
        Accounts.waitFor(() -> blocks(uid).contains("\"" + other + "\""));
        Accounts.waitFor(() -> fragment.section.isAuthorBlocked());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        Accounts.waitFor(() -> !blocks(uid).contains("\"" + other + "\""));
    }

    @Test
    public void muteFromTheProfileMenuIsKeptOnTheServer() throws Exception {
        String other = Users.createAccount(server, "muted@example.com", "Other Reader");
        String uid = Accounts.signUp("muter@example.com");
        SectionTabletActivity activity = openProfile(other);

        activity.sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.mute_user));
        idle();
        Screens.clickInDialog(activity.getString(R.string.dialog_mute_item));
        Accounts.waitFor(() -> Social.get(server, "flipboard/getState", uid, null).toString().contains("\"authorID\":\"" + other + "\""));
    }

    /** Opens the user's profile as a profile link does. */
    private static SectionTabletActivity openProfile(String userid) throws Exception {
        FeedSectionLink link = new FeedSectionLink();
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + userid;
        link.userID = userid;
        link.title = "Other Reader";
        FlipboardManager.instance.user.addTempSection(new Section(link));
        return Social.openSection(link.remoteid);
    }

    private String blocks(String uid) throws Exception {
        return Social.get(server, "social/blocks", uid, "service=flipboard").get("result").toString();
    }
}

package flipboard.gui.section;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppTest;
import flipboard.testing.Social;

public class SectionFragmentBlockTest extends AppTest {

    @Test
    public void blockFromTheProfileMenuIsListedThenRemovedByUnblock() throws Exception {
        String other = Social.remoteAccount(server, "blocked@example.com");
        String uid = Social.signUp("blocker@example.com");
        FeedSectionLink link = new FeedSectionLink();
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + other;
        link.userID = other;
        link.title = "Other Reader";
        FlipboardManager.instance.user.addTempSection(new Section(link));
        SectionTabletActivity activity = Social.openSection(link.remoteid);
        SectionFragment fragment = activity.sectionFragment;
        assertTrue("userid " + fragment.section.tocSection.userid, other.equals(fragment.section.tocSection.userid));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        idle();
        Social.clickInLatestDialog(activity.getString(R.string.share_block_alert_continue_label));
        assertTrue(Social.waitFor(() -> Social.check(() -> blocks(uid).contains("\"" + other + "\""))));
        assertTrue(Social.waitFor(() -> fragment.section.isAuthorBlocked()));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.block_user));
        assertTrue(Social.waitFor(() -> Social.check(() -> !blocks(uid).contains("\"" + other + "\""))));
    }

    private String blocks(String uid) throws Exception {
        return Social.get(server, "social/blocks", uid, "service=flipboard").get("result").toString();
    }
}

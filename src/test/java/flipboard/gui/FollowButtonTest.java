package flipboard.gui;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.testing.AppTest;
import flipboard.testing.Social;

public class FollowButtonTest extends AppTest {

    @Test
    public void followAndConfirmedUnfollowChangeWhomTheServerListsAsFollowed() throws Exception {
        String other = Social.remoteAccount(server, "author@example.com");
        String uid = Social.signUp("follower@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        FeedSectionLink link = new FeedSectionLink();
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + other;
        link.userID = other;
        link.title = "Other Reader";
        FollowButton button = new FollowButton(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        button.setSectionLink(link);

        button.label.performClick();
        assertTrue(Social.waitFor(() -> Social.check(() -> friends(uid).contains("\"" + other + "\""))));

        button.icon.performClick();
        idle();
        Social.clickInLatestDialog(activity.getString(R.string.unfollow_button));
        flipboard.service.Section followed = flipboard.service.FlipboardManager.instance.user.findSection(link.remoteid);
        assertTrue("section " + (followed == null ? null : followed.tocSection.userid + " " + followed.isAuthorSection()),
                Social.waitFor(() -> Social.check(() -> !friends(uid).contains("\"" + other + "\""))));
    }

    private String friends(String uid) throws Exception {
        return Social.get(server, "social/getFriends", uid, "service=flipboard").get("friends").toString();
    }
}

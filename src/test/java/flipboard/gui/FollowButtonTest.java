/*
 * Checks that a FollowButton for another user's profile follows on a tap of its label and
 * unfollows through a confirmation dialog opened from its icon. Both changes are checked through
 * the server's friends list for the signed-in user.
 */
package flipboard.gui;


import android.view.ViewGroup;

import org.junit.Test;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;

public class FollowButtonTest extends AppTest {

    @Test
    public void followAndConfirmedUnfollowChangeWhomTheServerListsAsFollowed() throws Exception {
        String other = Users.createAccount(server, "author@example.com", "Other Reader");
        String uid = Accounts.signUp("follower@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        // A profile link built by hand for the other account; its userID is who the button
        // follows.
        FeedSectionLink link = new FeedSectionLink();
        link.feedType = "profile";
        link.remoteid = "flipboard/user%2F" + other;
        link.userID = other;
        link.title = "Other Reader";
        FollowButton button = new FollowButton(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        button.setSectionLink(link);

        button.label.performClick();
        Accounts.waitFor(() -> friends(uid).contains("\"" + other + "\""));

        button.icon.performClick();
        idle();
        // The unfollow waits for this dialog button; without it nothing changes on the server.
        Screens.clickInDialog(activity.getString(R.string.unfollow_button));
        Accounts.waitFor(() -> !friends(uid).contains("\"" + other + "\""));
    }

    /**
     * Returns the server's friends array as JSON text; callers search it for the quoted user id,
     * so a longer id containing this one does not match.
     */
    private String friends(String uid) throws Exception {
        return Social.get(server, "social/getFriends", uid, "service=flipboard").get("friends").toString();
    }
}

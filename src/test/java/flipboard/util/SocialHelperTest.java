/*
 * Checks SocialHelper's item actions against the test server. Like and unlike must move the
 * server's likeCount. Liking without an account must prompt a sign-in. The source link must open
 * in a view intent, and flagging must remove the item from its section. Each test opens the
 * science section through Social.openSection and acts on its first item.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Shadows;

import flipboard.app.R;

import flipboard.activities.SectionTabletActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;

public class SocialHelperTest extends AppTest {

    @Test
    public void likeIsRecordedByTheServerAndUnlikeTakesItBack() throws Exception {
        String uid = Accounts.signUp("liker@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);

        SocialHelper.toggleLike(item, activity, section, null);
        // isLiked changes at once, before the server answers. The wait then polls the server's
        // likeCount for this user and item until it reads 1.
        assertTrue(item.isLiked());
        Accounts.waitFor(() -> likes(uid, item.id) == 1);

        SocialHelper.toggleLike(item, activity, section, null);
        // A second toggle on the same item reverses the first, and the count returns to 0.
        assertTrue(!item.isLiked());
        Accounts.waitFor(() -> likes(uid, item.id) == 0);
    }

    /** Liking with no account asks to sign in to the app's own service, under the app's name. */
    @Test
    public void likeWithNoAccountAsksToSignInToTheApp() throws Exception {
        // There is no signUp here, so the like has no account to go to.
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        SocialHelper.toggleLike(section.getItems().get(0), activity, section, null);
        idle();
        // The dialog texts double as the failure message, so a failure shows what the dialog said.
        assertTrue(Screens.dialogTexts(), Screens.dialogTexts().contains("Sign in to " + activity.getString(R.string.app_name) + " to like this."));
    }

    @Test
    public void flaggedItemLeavesTheSectionAndViewOnWebOpensItsPage() throws Exception {
        Accounts.signUp("flagger@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);

        SocialHelper.openSourceLink(activity, item);
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(item.sourceURL, web.getDataString());

        SocialHelper.showFlagDialog(activity, section, item);
        idle();
        Screens.clickInDialog(activity.getString(R.string.submit_objectionable_content));
        // The item is gone from the section right after the click, with no wait.
        assertTrue(!section.getItems().contains(item));
    }

    private int likes(String uid, String itemId) {
        try {
            // Wraps the checked exceptions of the server query, so likes can be called inside a
            // waitFor lambda.
            return Social.activity(server, uid, itemId).get("likeCount").getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Checks that the social card for a feed item shows a comment another account left on it, both
 * when the card opens and after the activity is recreated. The comment is posted straight to the
 * server before the card opens, so the card has to load it rather than echo a local post.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class SocialCardActivityTest extends AppTest {

    @Test
    public void socialCardShowsTheCommentsTheServerHasForTheItem() throws Exception {
        String other = Users.createAccount(server, "commenter@example.com", "Other Reader");
        Accounts.signUp("reader2@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        // The "+" in the form-encoded text decodes to a space, so the card should show "Great
        // survey".
        Social.get(server, "social/reply", other, "oid=" + item.id + "&text=Great+survey");

        SocialHelper.showSocialCard(item, section, activity, UsageEvent.SocialCardNavFrom.layout_item);
        // showSocialCard only starts the activity; the test builds the activity from that intent
        // itself.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialCardActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SocialCardActivity> controller = Robolectric.buildActivity(SocialCardActivity.class, intent).setup();
        Accounts.waitFor(() -> Screens.find(controller.get().getWindow().getDecorView(), "Great survey") != null);
        // turned, the screen is made anew and shows the item's comments again
        controller.recreate();
        // recreate destroyed the activity and built a new instance, so this wait checks that the
        // new one loads the comments on its own.
        Accounts.waitFor(() -> Screens.find(controller.get().getWindow().getDecorView(), "Great survey") != null);
    }
}

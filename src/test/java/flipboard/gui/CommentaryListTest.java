/*
 * Checks that a reader can delete their own comment. The comment is posted straight through the
 * server, then the item's social card is opened from its section screen. The test deletes the
 * comment from its overflow menu and confirms the dialog, and succeeds once the server's comment
 * count for the item drops to zero.
 */
package flipboard.gui;


import android.view.View;

import org.junit.Test;
import org.robolectric.Shadows;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;
import org.robolectric.Robolectric;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;

public class CommentaryListTest extends AppTest {

    @Test
    public void ownCommentIsDeletedFromItsOverflowMenuOnTheServer() throws Exception {
        String uid = Accounts.signUp("author2@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        // Posted through the server, not the screen, so the card must load it from the server.
        Social.get(server, "social/reply", uid, "oid=" + item.id + "&text=My+own+note");

        SocialHelper.showSocialCard(item, section, activity, UsageEvent.SocialCardNavFrom.layout_item);
        // showSocialCard only records the intent; the card is built from it here.
        SocialCardActivity card = Robolectric.buildActivity(SocialCardActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        View comments = card.getWindow().getDecorView();
        // The comments load asynchronously into the card's views.
        Accounts.waitFor(() -> Screens.find(comments, "My own note") != null);

        Social.pickFromCommentMenu(comments, "My own note", R.id.menu_action_remove_comment);
        Screens.clickInDialog(card.getString(R.string.delete));

        // Polled because the delete reaches the server asynchronously after the dialog closes.
        Accounts.waitFor(() -> Social.activity(server, uid, item.id).get("commentCount").getAsInt() == 0);
    }
}

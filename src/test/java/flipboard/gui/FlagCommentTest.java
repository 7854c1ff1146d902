/*
 * Checks that reporting another reader's comment hides it, mutes its author and reaches the
 * server. Another account posts the comment through the server, and a freshly signed-up user opens
 * the item's social card. That user flags the comment from its menu and confirms the dialog. The
 * comment must leave the screen at once and the author must be muted in the local user state. The
 * server must then leave the comment out of what this user gets and keep the mute.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class FlagCommentTest extends AppTest {

    @Test
    public void reportedCommentIsFlaggedOnTheServerAndItsAuthorMuted() throws Exception {
        // The comment's author, whose username the mute is later expected to record as "troll".
        String other = Users.createAccount(server, "troll@example.com", "Other Reader");
        // a new account, following no section yet: its mutes are kept all the same
        String uid = Accounts.signUp("moderator@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        // Posted through the server as the other account, so the comment arrives on the card as
        // someone else's.
        Social.get(server, "social/reply", other, "oid=" + item.id + "&text=Rude+remark");

        SocialHelper.showSocialCard(item, section, activity, UsageEvent.SocialCardNavFrom.layout_item);
        SocialCardActivity card = Robolectric.buildActivity(SocialCardActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        View comments = card.getWindow().getDecorView();
        Accounts.waitFor(() -> Screens.find(comments, "Rude remark") != null);

        Social.pickFromCommentMenu(comments, "Rude remark", R.id.menu_action_flag_comment);
        Screens.clickInDialog(card.getString(R.string.social_comment_flag_button_v2));

        // Checked without waiting: the flag removes the comment from the screen right away.
        assertTrue(Screens.find(comments, "Rude remark") == null);
        // The mute is read from a copy of the user state; it must be the first muted author.
        UserState.MutedAuthor muted = FlipboardManager.instance.user.copyUserState().state.data.mutedAuthors.get(0);
        assertEquals("troll", muted.authorUsername);
        // the server leaves the flagged comment out of what this user gets, and keeps the mute
        Accounts.waitFor(() -> Social.activity(server, uid, item.id).getAsJsonArray("commentary").size() == 0);
        // getState is read as text, and the quoted username must appear in it.
        Accounts.waitFor(() -> Social.get(server, "flipboard/getState", uid, null).toString().contains("\"troll\""));
    }
}

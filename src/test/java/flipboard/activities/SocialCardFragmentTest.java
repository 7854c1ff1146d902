/*
 * Checks posting a comment with a mention on the social card, and the people search behind it. The
 * first test types a partial "@" name, waits for the server's suggestions and completes the first
 * one. It then sends the comment and checks both the card and the server's commentary, where the
 * mention comes back as a section link. The second test calls the search directly with a name that
 * matches nobody.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.gui.FLMentionEditText;
import flipboard.model.FeedItem;
import flipboard.service.FlapClient;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class SocialCardFragmentTest extends AppTest {

    @Test
    public void commentWithAMentionIsPostedAndShownOnTheCard() throws Exception {
        Users.createAccount(server, "mentioned@example.com", "Other Reader");
        String uid = Accounts.signUp("commenter3@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        SocialHelper.showSocialCard(item, section, activity, UsageEvent.SocialCardNavFrom.layout_item);
        // The card is made visible and given window focus so that the text view's drop-down can be
        // shown later.
        SocialCardActivity card = Robolectric.buildActivity(SocialCardActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().visible().windowFocusChanged(true).get();
        View root = card.getWindow().getDecorView();

        // "@Oth" offers the people the server finds; picking one puts the name into the text
        FLMentionEditText text = (FLMentionEditText) root.findViewById(R.id.social_card_comment_text);
        text.requestFocus();
        // The last letter is added as a separate edit with the cursor at the end, so the text
        // reaches "Thanks @Oth" the way typing would.
        text.setText("Thanks @Ot");
        text.setSelection(text.length());
        text.append("h");
        Accounts.waitFor(() -> text.getAdapter().getCount() > 0);
        // the host keeps the window's visibility from the text view, so the list is opened as the view does
        text.showDropDown();
        idle();
        text.setListSelection(0);
        idle();
        // Completing replaces "@Oth" with the person's name plus a trailing space, which the next
        // assertion checks exactly.
        text.performCompletion();
        assertEquals("Thanks Other Reader ", text.getText().toString());
        root.findViewById(R.id.social_card_comment_send).performClick();

        Accounts.waitFor(() -> Screens.find(root, "Thanks Other Reader") != null);
        JsonObject comment = Social.activity(server, uid, item.id).getAsJsonArray("commentary").get(0).getAsJsonObject();
        assertEquals("Other Reader", comment.getAsJsonArray("sectionLinks").get(0).getAsJsonObject().get("title").getAsString());
        // The field is emptied once the comment has been posted.
        assertEquals("", text.getText().toString());
    }

    /** A mention search with no match is an empty answer, read as nobody. */
    @Test
    public void aMentionWithNoMatchFindsNobody() {
        // toList gathers all results into one list and toBlocking().single() waits for it, so an
        // empty answer yields an empty list and not a missing value.
        assertEquals(0, FlapClient.searchPeopleToMention("Nobody by this name").toList().toBlocking().single().size());
    }
}

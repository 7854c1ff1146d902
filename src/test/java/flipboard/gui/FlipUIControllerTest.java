/*
 * Drives the flip sheet opened from an item's "add to magazine" action in a section screen.
 * openFlipSheet triggers the action and waits until the bottom sheet peeks, then returns the sheet
 * view. The tests pick an existing magazine with commentary and check the server feed and the
 * sheet's exit. They open the sheet for an image that serveWithSections supplies and check its
 * background colour. They pick a suggested magazine, which must first be created on the server.
 * They also pick a followed friend, which sends the item over chat and opens the conversation
 * screen.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.flipboard.bottomsheet.BottomSheetLayout;

import org.junit.Test;
import org.robolectric.Shadows;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.flipchat.ConversationActivity;
import flipboard.flipchat.FLConversation;
import flipboard.flipchat.FLMessage;
import flipboard.flipchat.Flipchat;
import flipboard.gui.section.MagazineMenuTest;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;
import flipboard.testing.Users;

public class FlipUIControllerTest extends AppTest {

    /** Opens the flip sheet for an item from its action sheet ("add to magazine"). */
    static FlipUIView openFlipSheet(SectionTabletActivity activity, FeedItem item) throws Exception {
        // Picks the option by its key from the item's action sheet.
        MagazineMenuTest.itemAction(activity, item, "option_add_to_magazine");
        // The sheet animates in, so the test waits for the peeked state before reading its view.
        Accounts.waitFor(() -> activity.bottomSheetLayout.getState() == BottomSheetLayout.State.PEEKED);
        return (FlipUIView) activity.bottomSheetLayout.getSheetView();
    }

    /** The flip sheet's magazine grid posts the item into the picked magazine and closes, leaving the screen as it was. */
    @Test
    public void pickingAMagazineFlipsTheItemIntoIt() throws Exception {
        Accounts.signUp("flipper@example.com");
        Accounts.createMagazine("Garden");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        FeedItem item = activity.sectionFragment.section.getItems().get(0);
        FlipUIView sheet = openFlipSheet(activity, item);
        // The account made just one magazine, so it is the first in the user's list.
        Magazine garden = FlipboardManager.instance.user.magazines.get(0);

        sheet.commentary.setText("worth a read");
        // Matches by identity against the adapter's entry, then clicks a freshly made view at that
        // position with position and id both i.
        for (int i = 0; i < sheet.magazineGrid.getAdapter().getCount(); i++) {
            if (sheet.magazineGrid.getAdapter().getItem(i) == garden) {
                sheet.magazineGrid.performItemClick(sheet.magazineGrid.getAdapter().getView(i, null, sheet.magazineGrid), i, i);
            }
        }

        // Polled until the server feed of the magazine contains the item's source URL.
        Accounts.waitFor(() -> MagazineMenuTest.feed(server, garden.remoteid).contains(item.getSourceURL()));
        assertTrue(MagazineMenuTest.feed(server, garden.remoteid).contains("worth a read"));
        Accounts.waitFor(() -> !activity.bottomSheetLayout.isSheetShowing());
        // The sheet view must be detached, not just hidden.
        assertFalse(sheet.isAttachedToWindow());
        // the tint that the sheet laid over the screen went with it
        assertEquals(activity.getResources().getColor(R.color.transparent), ((ColorDrawable) activity.bottomSheetLayout.getBackground()).getColor());
    }

    /** A story whose picture has no dominant colours opens the flip sheet too, on the fallback background. */
    @Test
    public void aPictureWithoutDominantColoursTakesTheFallbackBackground() throws Exception {
        // A section whose only item is an image, with a picture URL and a source URL.
        serveWithSections("{remoteid: 'flipboard/topic%2Fphotos', title: 'Photos', items: [{type: 'image', id: 'tide', title: 'Tide pools',"
                + " image: {mediumURL: 'https://photos.example.net/tide.jpg'}, sourceURL: 'https://photos.example.net/tide', canShareLink: true}]}");
        Accounts.signUp("pictures@example.com");
        SectionTabletActivity activity = Social.openSection("flipboard/topic%2Fphotos");
        openFlipSheet(activity, activity.sectionFragment.section.getItems().get(0));
        // After opening the sheet on this item the layout must carry the translucent_black_20
        // colour.
        assertEquals(activity.getResources().getColor(R.color.translucent_black_20), ((ColorDrawable) activity.bottomSheetLayout.getBackground()).getColor());
    }

    /** A user without magazines picks a suggested one; it is made on the server and the item flipped into it. */
    @Test
    public void pickingASuggestedMagazineCreatesItFirst() throws Exception {
        Accounts.signUp("newflipper@example.com");
        // The magazine list loads after sign-up; null means not loaded yet, while an empty list
        // means loaded with none.
        Accounts.waitFor(() -> FlipboardManager.instance.user.magazines != null);
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        FeedItem item = activity.sectionFragment.section.getItems().get(0);
        FlipUIView sheet = openFlipSheet(activity, item);
        Magazine suggested = (Magazine) sheet.magazineGrid.getAdapter().getItem(0);
        // With no magazines of the user's own, the grid's first entry is a dummy suggestion.
        assertTrue(suggested.isDummyMagazine);

        sheet.magazineGrid.performItemClick(sheet.magazineGrid.getAdapter().getView(0, null, sheet.magazineGrid), 0, 0);

        // The click must create exactly one magazine, named as the suggestion was.
        Accounts.waitFor(() -> FlipboardManager.instance.user.magazines.size() == 1);
        Magazine created = FlipboardManager.instance.user.magazines.get(0);
        assertEquals(suggested.title, created.title);
        Accounts.waitFor(() -> MagazineMenuTest.feed(server, created.remoteid).contains(item.getSourceURL()));
    }

    /** A friend picked in the flip sheet gets the item in a chat, and the chat screen opens. */
    @Test
    public void pickingAFriendSendsTheItemOverChat() throws Exception {
        FlipboardManager.instance.preferences.edit().putBoolean("pref_key_enable_conversations", true).commit();
        String me = Users.signIn(server, "me@example.com");
        String friend = Users.createAccount(server, "friend@example.com", "");
        // Following the friend is what puts them in the sheet's friends list, which must hold
        // exactly one entry.
        Users.follow(server, me, friend);
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        FeedItem item = activity.sectionFragment.section.getItems().get(0);
        FlipUIView sheet = openFlipSheet(activity, item);

        Accounts.waitFor(() -> sheet.friendsList.getChildCount() == 1);
        sheet.friendsList.getChildAt(0).performClick();

        Accounts.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        // The conversation travels to the chat screen as JSON in the "conversation" extra and is
        // rebuilt from it here.
        FLConversation conversation = JsonSerializationWrapper.fromJson(started.getStringExtra("conversation"), FLConversation.class);
        // A copy-on-write list because messages arrive on another thread while the test thread
        // polls the size.
        List<FLMessage> messages = new CopyOnWriteArrayList<>();
        Flipchat.getMessages(conversation).subscribe(messages::add, Throwable::printStackTrace);
        // Exactly one message: the flipped item, identified below by its source URL.
        Accounts.waitFor(() -> messages.size() == 1);
        assertEquals(item.getSourceURL(), messages.get(0).feedItem.getSourceURL());
        Accounts.waitFor(() -> !activity.bottomSheetLayout.isSheetShowing());
    }
}

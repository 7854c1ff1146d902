/*
 * Covers the chat inbox from two ends. The first test turns conversations on and checks that the
 * notifications screen's toolbar offers an inbox item that starts InboxActivity. The second opens
 * the inbox before any conversation exists, then creates one and sends a message. It waits until
 * that conversation is the adapter's last entry, carries the new text, and has a view for every
 * entry.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class InboxFragmentTest extends AppTest {

    @Test
    public void aScreenWithConversationsOnOffersTheInbox() {
        // commit writes at once, so the screen built next already sees conversations turned on.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("pref_key_enable_conversations", true).commit();
        GenericFragmentActivity notifications = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Notifications", 1)).setup().visible().get();
        // Lets posted work finish so the toolbar menu is inflated before the item is looked up.
        idle();
        // performIdentifierAction returns true only when an item with that id exists and its
        // action ran.
        assertTrue(notifications.getToolbar().getMenu().performIdentifierAction(R.id.chat_inbox, 0));
        assertEquals(InboxActivity.class.getName(), Shadows.shadowOf(notifications).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conversationWithANewMessageMovesToTheEnd() throws Exception {
        Users.signIn(server, "me@example.com");
        String friend = Users.createAccount(server, "friend@example.com", "");
        // Built before the conversation exists, so the inbox can only show it through a live
        // update.
        ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
        InboxActivity activity = controller.get();
        InboxFragment fragment = (InboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        Accounts.waitFor(() -> conversation.get() != null);
        Flipchat.sendText(conversation.get(), "see you at noon").subscribe(m -> { }, Throwable::printStackTrace);

        // All three checks are needed: the last entry must be this conversation, carry the sent
        // text as its last message, and the list must have drawn one child per entry.
        Accounts.waitFor(() -> {
            int size = fragment.adapter.conversations.size();
            FLConversation last = size == 0 ? null : fragment.adapter.conversations.get(size - 1);
            return last != null && last.id.equals(conversation.get().id)
                    && "see you at noon".equals(last.lastMessage.message)
                    && fragment.conversationsList.getChildCount() == size;
        });
        controller.pause().stop().destroy();
    }
}

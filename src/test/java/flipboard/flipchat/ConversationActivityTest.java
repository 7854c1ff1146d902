/*
 * Drives the chat conversation screen under Robolectric against the test server. open signs in,
 * makes a friend account and waits until the conversation with that friend exists, then builds the
 * screen for it. It keeps the controller so closeScreen can take the screen down after each test.
 * One test sends two messages and checks their order in the screen's adapter. The other picks
 * delete from the menu and checks that the screen finishes and the chat client no longer holds a
 * live conversation.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.layer.sdk.LayerClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.app.R;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class ConversationActivityTest extends AppTest {
    /**
     * Set only by open, and closeScreen dereferences it, so every test in this class must call
     * open.
     */
    private ActivityController<ConversationActivity> controller;

    @After
    public void closeScreen() {
        // ends the screen's live message stream, which outlives the test otherwise
        controller.pause().stop().destroy();
    }

    private ConversationActivity open(String friendEmail) throws Exception {
        Users.signIn(server, "me@example.com");
        String friend = Users.createAccount(server, friendEmail, "");
        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        // The conversation arrives asynchronously; an error is only printed, so it leaves the
        // reference null and the wait below never succeeds.
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        Accounts.waitFor(() -> conversation.get() != null);
        // setup runs the screen through create, start and resume, so its views and message stream
        // are live before the test touches them.
        controller = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation.get())).setup();
        return controller.get();
    }

    @Test
    public void sentMessagesShowInOrder() throws Exception {
        ConversationActivity activity = open("friend@example.com");
        assertEquals("friend", ((TextView) activity.findViewById(R.id.conversation_name)).getText().toString());
        for (String text : new String[] {"hello", "are you there?"}) {
            ((TextView) activity.findViewById(R.id.input_field)).setText(text);
            activity.findViewById(R.id.send).performClick();
            // Lets the first send be processed before the second text replaces the input, which
            // keeps the two sends in order.
            idle();
        }
        // the conversation with this participant may already hold messages: the sent ones come last
        Accounts.waitFor(() -> activity.adapter.messages.size() >= 2
                && "are you there?".equals(activity.adapter.messages.get(activity.adapter.messages.size() - 1).message));
        // With "are you there?" last, "hello" must sit just before it, at size minus two.
        assertEquals("hello", activity.adapter.messages.get(activity.adapter.messages.size() - 2).message);
    }

    @Test
    public void deleteRemovesTheConversationAndCloses() throws Exception {
        ConversationActivity activity = open("friend@example.com");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Accounts.waitFor(activity::isFinishing);
        // Either outcome counts: the client may drop the conversation entirely or keep it and mark
        // it deleted.
        assertTrue(Flipchat.client.getConversation(Uri.parse(activity.conversation.id)) == null
                || Flipchat.client.getConversation(Uri.parse(activity.conversation.id)).isDeleted());
    }
}

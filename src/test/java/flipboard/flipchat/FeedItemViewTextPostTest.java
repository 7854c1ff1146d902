/*
 * Checks that a shared post in a chat is drawn as a text-post view and that tapping it opens the
 * detail screen on that item. The test makes the conversation and sends a post over it before the
 * conversation screen is built, so the screen's message list must load the post itself. find walks
 * the list's view tree to reach the rendered post, and Robolectric's record of started activities
 * shows where the tap led.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.DetailActivity;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class FeedItemViewTextPostTest extends AppTest {

    /**
     * Depth-first, pre-order search that returns the first view of the given type, including the
     * root itself, or null when no view matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharedPostOpensInTheDetailScreen() throws Exception {
        Users.signIn(server, "me@example.com");
        String friend = Users.createAccount(server, "friend@example.com", "");
        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        Accounts.waitFor(() -> conversation.get() != null);
        // A plain post with no link; its id is what the detail screen must receive.
        FeedItem post = new FeedItem();
        post.type = "post";
        post.id = "sci-2";
        post.title = "Why the winter sky looks clearer";
        post.text = "Cold, dry air holds less water vapour.";
        // The result is ignored: the test relies on the message list showing the post, not on the
        // send callback.
        Flipchat.sendFeedItem(conversation.get(), post).subscribe(m -> { }, Throwable::printStackTrace);

        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), conversation.get())).setup();
        ConversationActivity activity = controller.get();
        // The list fills asynchronously, so the test polls until the post's view is attached.
        Accounts.waitFor(() -> find(activity.messageList, FeedItemViewTextPost.class) != null);
        find(activity.messageList, FeedItemViewTextPost.class).performClick();
        // Robolectric does not start the activity; it only records the intent, which is read here.
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sci-2", detail.getStringExtra("extra_current_item"));
        // Pausing, stopping and destroying the screen ends its message stream before the next
        // test.
        controller.pause().stop().destroy();
    }
}

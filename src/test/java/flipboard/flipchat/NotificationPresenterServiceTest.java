/*
 * Covers how an incoming chat message reaches the user. In the first test the notification service
 * is started directly for a conversation whose other member has a name and an uploaded picture;
 * the posted notification must name the sender and quote the text. The second test opens the app
 * through its launcher screen. A message arriving while the main screen is in front must show as
 * an in-app banner. Once that screen is stopped, a second message must make the app start the
 * notification service, which the test runs by hand. receive fakes an incoming message by briefly
 * sending as the friend inside the chat client's sync engine.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.SyncEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Users;

public class NotificationPresenterServiceTest extends AppTest {
    /**
     * A Base64 image uploaded below as the sender's picture, sent with the image/png content type.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void incomingMessageShowsANotificationFromTheSender() throws Exception {
        Users.signIn(server, "me@example.com");
        // The upload answers with the picture's URL under "result", which the new account then
        // uses as its image.
        String image = Accounts.post(server, "/v1/social/imageURL/0", "image/png", Base64.getDecoder().decode(PNG)).get("result").getAsString();
        // The realName given here is what the notification title must contain.
        String friend = Accounts.call(server, "/v1/flipboard/createAccount/0", "email", "ann@example.com", "password", "secret1",
                "realName", "Ann", "image", image).get("userid").getAsString();
        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        Accounts.waitFor(() -> conversation.get() != null);

        // off wifi: the sender's picture is fetched all the same
        Context context = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes no flags and start id 1, as the system would for a first
        // start.
        Robolectric.buildService(NotificationPresenterService.class,
                NotificationPresenterService.createIntent(context, "lunch?", conversation.get().id)).create().startCommand(0, 1);
        ShadowNotificationManager manager = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service posts its notification under id 1, and the post may land after startCommand
        // returns, hence the wait.
        Accounts.waitFor(() -> manager.getNotification(1) != null);
        Notification notification = manager.getNotification(1);
        assertTrue(Shadows.shadowOf(notification).getContentTitle().toString().contains("Ann"));
        assertTrue(Shadows.shadowOf(notification).getContentText().toString().contains("lunch?"));
    }

    @Test
    public void incomingMessageShowsABannerOnTheScreenInFrontAndANotificationWithNoScreen() throws Exception {
        Users.signIn(server, "me@example.com");
        String friend = Users.createAccount(server, "friend@example.com", "friend");
        // Turning off the first-launch flags lets LaunchActivity go straight on to the main
        // screen, whose intent is read next.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("pref_key_enable_conversations", true)
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Built from the intent LaunchActivity recorded, so the main screen starts as a real
        // launch would start it.
        ActivityController<? extends Activity> root = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(launch).getNextStartedActivity()).setup();
        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        Accounts.waitFor(() -> conversation.get() != null);

        receive(conversation.get(), friend, "lunch?");
        View content = root.get().findViewById(android.R.id.content);
        // The banner text is the sender's name, "friend" as passed to createAccount, followed by
        // the message.
        Accounts.waitFor(() -> Screens.texts(content).contains("friend: lunch?"));
        assertNotNull(Screens.find(content, MessageNotificationView.class));

        // in the background the service posts it, though the sender has no picture
        root.pause().stop();
        receive(conversation.get(), friend, "see you");
        // Robolectric only records the service start; peek waits for it without consuming it, and
        // getNextStartedService then takes it.
        Accounts.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The recorded intent is run through the service by hand, exactly as the first test starts
        // it.
        Robolectric.buildService(NotificationPresenterService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager manager = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        Accounts.waitFor(() -> manager.getNotification(1) != null);
        assertEquals("friend: see you", Shadows.shadowOf(manager.getNotification(1)).getContentText().toString());
    }

    /** A message of the other participant arrives, as the chat service delivers one sent on another device. */
    private static void receive(FLConversation conversation, String sender, String text) throws Exception {
        // Reflection reaches the client's static STORE field, which holds the SyncEngine whose
        // user id decides who a message is sent as.
        Field store = LayerClient.class.getDeclaredField("STORE");
        store.setAccessible(true);
        SyncEngine engine = (SyncEngine) store.get(null);
        String me = engine.getUserId();
        // For the duration of this send the engine acts as the other participant, so the message
        // arrives as theirs.
        engine.setUserId(sender);
        Flipchat.client.getConversation(Uri.parse(conversation.id)).send(
                Flipchat.client.newMessage(new MessagePart[]{Flipchat.client.newMessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8))}));
        // Restored so that later sends in the test come from the signed-in user again.
        engine.setUserId(me);
    }
}

package flipboard.flipchat;

import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class NotificationPresenterServiceTest extends AppTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private String post(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().toString();
        }
    }

    @Test
    public void incomingMessageShowsANotificationFromTheSender() throws Exception {
        Users.signIn(server, "me@example.com");
        String image = new JsonParser().parse(post("/v1/social/imageURL/0", "image/png", Base64.getDecoder().decode(PNG)))
                .getAsJsonObject().get("result").getAsString();
        String friend = new JsonParser().parse(post("/v1/flipboard/createAccount/0", "application/x-www-form-urlencoded",
                ("email=ann%40example.com&password=secret1&realName=Ann&image=" + URLEncoder.encode(image, "UTF-8")).getBytes(StandardCharsets.UTF_8)))
                .getAsJsonObject().get("userid").getAsString();
        final AtomicReference<FLConversation> conversation = new AtomicReference<>();
        Flipchat.getOrCreateConversation(friend).subscribe(conversation::set, Throwable::printStackTrace);
        assertTrue(Users.waitFor(() -> conversation.get() != null));

        Context context = RuntimeEnvironment.getApplication();
        // on wifi, where the app downloads the sender's picture without being asked
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Robolectric.buildService(NotificationPresenterService.class,
                NotificationPresenterService.createIntent(context, "lunch?", conversation.get().id)).create().startCommand(0, 1);
        ShadowNotificationManager manager = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Users.waitFor(() -> manager.getNotification(1) != null));
        Notification notification = manager.getNotification(1);
        assertTrue(Shadows.shadowOf(notification).getContentTitle().toString().contains("Ann"));
        assertTrue(Shadows.shadowOf(notification).getContentText().toString().contains("lunch?"));
    }
}

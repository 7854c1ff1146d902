package flipboard.testing;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

/** Accounts on the server stand-in, signing the app in through its own login, and bounded waits. */
public final class Users {
    private Users() {
    }

    /** Makes an account on the server as another device would; answers its user id. */
    public static String createAccount(FlapServer server, String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/v1/flipboard/createAccount/0").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject().get("userid").getAsString();
        }
    }

    /** Idles the main looper until the condition holds (at most 10 s); answers the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            AppTest.idle();
        }
        return condition.call();
    }

    /** Makes an account on the server and signs the app in to it; answers its user id. */
    public static String signIn(FlapServer server, String email) throws Exception {
        String uid = createAccount(server, email);
        final AtomicReference<Object> answer = new AtomicReference<>();
        FlipboardManager.instance.login(email, "secret1", true, (source, message, arg) -> answer.set(message));
        waitFor(() -> answer.get() != null);
        assertEquals(uid, FlipboardManager.instance.user.uid);
        return uid;
    }


    /** The account follower follows the account uid on the server, as another device would. */
    public static void follow(FlapServer server, String follower, String uid) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/v1/social/follow/" + follower).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("serviceUserid=" + uid + "&service=flipboard").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}

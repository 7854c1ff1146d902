package flipboard.testing;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.shadows.ShadowLooper;

import flipboard.model.FLObject;
import flipboard.server.FlapServer;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * For the tests that need a signed-in user: signs up through the app's own sign-up, waits for
 * background work, and reads state back from the API server stand-in.
 */
public final class Accounts {
    private Accounts() {
    }

    /** Signs up a new account with the app's sign-up request and waits until it is the device's user; answers its user id. */
    public static String signUp(String email) {
        final AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.createAccount("secret1", email, "Test User", null, "test",
                (sender, m, arg) -> message.set(m));
        waitFor(() -> message.get() != null);
        assertEquals(FlipboardManager.CreateAccountMessage.SUCCEEDED, message.get());
        return FlipboardManager.instance.user.uid;
    }

    /** Creates a magazine with the app's own request once the user's magazines are loaded, and loads them again. */
    public static void createMagazine(String title) {
        final FlipboardManager manager = FlipboardManager.instance;
        waitFor(() -> manager.user.getMagazines() != null && manager.user.magazines != null);
        // counted before the request: a load still under way may bring the new magazine before it is seen created
        final int before = manager.user.magazines.size();
        final AtomicBoolean created = new AtomicBoolean();
        new Flap.CreateMagazineRequest(manager, manager.user).createMagazine(title, Section.MagazineVisibility.publicMagazine, null,
                new Flap$TypedResultObserver<FLObject>() {
                    public void notifySuccess(FLObject result) {
                        created.set(true);
                    }

                    public void notifyFailure(String message) {
                        throw new AssertionError(message);
                    }
                });
        waitFor(created::get);
        waitFor(() -> {
            manager.user.fetchMagazines();
            return manager.user.magazines.size() > before;
        });
    }

    /**
     * Runs the main looper, its clock going on as time passes, until the condition holds; a condition
     * that throws holds not yet. Fails after 15 s, with the condition's last exception as the cause.
     */
    public static void waitFor(Callable<Boolean> condition) {
        Exception last = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out waiting", last);
    }

    /** Calls an endpoint of the server stand-in (form-encoded key/value pairs) and returns its JSON answer. */
    public static JsonObject call(FlapServer server, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return post(server, path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the body to an endpoint of the server stand-in and returns its JSON answer. */
    public static JsonObject post(FlapServer server, String path, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

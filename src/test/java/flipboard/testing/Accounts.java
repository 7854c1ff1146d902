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
import java.util.concurrent.atomic.AtomicReference;

import java.util.concurrent.atomic.AtomicBoolean;

import flipboard.model.FLObject;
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

    /** Signs up a new account with the app's sign-up request and waits until it is the device's user. */
    public static void signUp(String email) {
        final AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.createAccount("secret1", email, "Test User", null, "test",
                (sender, m, arg) -> message.set(m));
        waitFor(() -> message.get() != null);
        assertEquals(FlipboardManager.CreateAccountMessage.SUCCEEDED, message.get());
    }

    /** Creates a magazine with the app's own request once the user's magazines are loaded, and loads them again. */
    public static void createMagazine(String title) {
        final FlipboardManager manager = FlipboardManager.instance;
        waitFor(() -> manager.user.getMagazines() != null && manager.user.magazines != null);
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
        final int before = manager.user.magazines.size();
        waitFor(() -> {
            manager.user.fetchMagazines();
            return manager.user.magazines.size() > before;
        });
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                AppTest.idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls an endpoint of the server stand-in (form-encoded key/value pairs) and returns its JSON answer. */
    public static JsonObject call(AppTest test, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return post(test, path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the body to an endpoint of the server stand-in and returns its JSON answer. */
    public static JsonObject post(AppTest test, String path, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(test.server.getBaseUrl() + path).openConnection();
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

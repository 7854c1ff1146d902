package flipboard.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import flipboard.io.NetworkManager;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

/**
 * Base of the tests that run the app: Robolectric creates FlipboardApplication from the manifest,
 * and the API server stand-in runs on a free local port that the app's server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FlapServer server;

    @Before
    public void startServer() throws Exception {
        startServer(null);
    }

    /** Runs the server stand-in from here on on its data file with these sections (JSON objects) added. */
    protected void serveWithSections(String... sections) throws Exception {
        JsonObject data;
        try (InputStream in = FlapServer.class.getResourceAsStream(FlapServer.DATA_RESOURCE)) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String section : sections) {
            data.getAsJsonArray("sections").add(JsonParser.parseString(section));
        }
        File file = File.createTempFile("feed-items", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // what the app asked the old server is answered first
        settle();
        server.stop();
        startServer(file.getPath());
    }

    /** Starts the server stand-in on the data file (null: the one on the class path) and points the app at it. */
    private void startServer(String dataPath) throws Exception {
        server = new FlapServer(0, dataPath);
        server.start();
        FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        // no Google Play services here: binding to their advertising-id service fails, as on a
        // device without them (the Facebook SDK asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The REST client keeps the endpoint it was built with for the process's life, and the
        // tests share one process: each test's new server needs a new client.
        java.lang.reflect.Field network = flipboard.service.FlapClient.class.getDeclaredField("network");
        network.setAccessible(true);
        network.set(null, null);
        // SocialHelper keeps the manager of the first application the process made as a constant;
        // each test of a class (one JVM) makes a new application, so the constant is pointed at the current manager
        java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        java.lang.reflect.Field manager = flipboard.util.SocialHelper.class.getField("flipboardManager");
        unsafe.putObject(unsafe.staticFieldBase(manager), unsafe.staticFieldOffset(manager), FlipboardManager.instance);
        // the server files the app fetched at start (before the server was set) are fetched again
        // as when the network comes back
        NetworkManager.instance.pauseNetwork();
        NetworkManager.instance.resumeNetwork();
    }

    @After
    public void stopServer() throws Exception {
        // requests still under way finish before the server and the app go: none reaches the next test's app
        settle();
        server.stop();
        // Robolectric makes a new application for each test in the same process; the app allows one instance
        flipboard.app.FlipboardApplication.instance = null;
        FlipboardManager.instance = null;
        // the app-state helper watches the activities of the application it was made with
        java.lang.reflect.Field appState = flipboard.toolbox.AppStateHelper.class.getDeclaredField("instance");
        appState.setAccessible(true);
        appState.set(null, null);
    }

    /** Lets the requests still under way finish, and their answers land on the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 100 && quiet < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            quiet = requestRunning() ? 0 : quiet + 1;
        }
    }

    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() == Thread.State.RUNNABLE
                    && (thread.getName().startsWith("flap-request") || thread.getName().startsWith("flipboard-bg")
                    || thread.getName().startsWith("Retrofit"))) {
                return true;
            }
        }
        return false;
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}

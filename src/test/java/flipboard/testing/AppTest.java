package flipboard.testing;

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
        server = new FlapServer(0);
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
    public void stopServer() throws InterruptedException {
        // requests still under way finish, and their answers land on the main thread, before the
        // server and the app go: none reaches the next test's app
        for (int i = 0, quiet = 0; i < 100 && quiet < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            quiet = requestRunning() ? 0 : quiet + 1;
        }
        server.stop();
        // Robolectric makes a new application for each test in the same process; the app allows one instance
        flipboard.app.FlipboardApplication.instance = null;
        FlipboardManager.instance = null;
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

package flipboard.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Tests `DownloadManager` and `UrlDrawable` against the test server. An uploaded picture is held
 * back off wifi and downloaded once a connectivity broadcast reports wifi. Downloads a caller
 * waits for arrive even when there are more of them than workers, and an address that can't be
 * fetched fails without blocking later downloads. Each blocking download has a 5 second timeout,
 * so a stalled worker fails the test rather than hanging it.
 */
package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import flipboard.gui.UrlDrawable;
import flipboard.service.FlapClient;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.util.ImageToUpload;

public class DownloadTest extends AppTest {

    @Test
    public void anUploadedImageIsDownloadedAndReachesTheDrawable() throws Exception {
        // A 12 by 7 red picture, saved as PNG, so its size can be checked once it comes back.
        Bitmap picture = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = FlapClient.uploadImage(new ImageToUpload(null, file.getPath())).toBlocking().single();
        // The uploaded picture is served back from the test server, so the drawable below
        // downloads it from there.
        assertTrue(url, url.startsWith(server.getBaseUrl()));

        // off wifi a download nobody waits for is held back; it goes out once wifi comes
        final UrlDrawable drawable = new UrlDrawable(url);
        idle();
        // -1 is the width before any picture is loaded, which shows the download has not gone out
        // yet.
        assertEquals(-1, drawable.getIntrinsicWidth());
        // Robolectric's connectivity manager is made to report connected wifi. The broadcast is
        // what the app listens for, so the shadow state alone would not start the held download.
        Shadows.shadowOf(NetworkManager.instance.connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Accounts.waitFor(() -> drawable.getIntrinsicWidth() > 0);
        // 12 and 7 are the sizes of the uploaded picture, so the drawable holds that picture and
        // not some other image.
        assertEquals(12, drawable.getIntrinsicWidth());
        assertEquals(7, drawable.getIntrinsicHeight());
    }

    /** Downloads that a caller waits for arrive one after another, more of them than there are download workers. */
    @Test
    public void downloadsOneAfterAnotherEachArrive() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Each copy has a distinct query, so each download goes to the server as its own
            // address; `true` marks it as one a caller waits for.
            File file = DownloadManager.instance.download(server.getBaseUrl() + "/config.json?copy=" + i, true, false).timeout(5, TimeUnit.SECONDS).toBlocking().single();
            assertTrue(file.length() > 0);
        }
    }

    /** A download whose address can't be fetched (an account without a picture has the icon "null") fails, once for each worker, and later downloads still arrive. */
    @Test
    public void anAddressThatCantBeFetchedFailsAndLaterDownloadsArrive() throws Exception {
        for (int i = 0; i < 3; i++) {
            try {
                // `toBlocking().single()` rethrows the error wrapped in a `RuntimeException`, so
                // the `IOException` is read from its cause.
                DownloadManager.instance.download("null", true, false).timeout(5, TimeUnit.SECONDS).toBlocking().single();
                fail("downloaded \"null\"");
            } catch (RuntimeException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
            }
        }
        // One more download after three failures must still arrive, so a failed address must not
        // leave any worker stuck.
        assertTrue(DownloadManager.instance.download(server.getBaseUrl() + "/config.json", true, false).timeout(5, TimeUnit.SECONDS).toBlocking().single().length() > 0);
    }
}

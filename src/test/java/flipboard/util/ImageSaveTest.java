/*
 * Drives the save-image menu item of a DetailActivity opened on a picture, then checks the result
 * on disk, in the media store and in the notifications. upload posts fixed PNG bytes to the test
 * server and returns the URL it answers. saveFromDetail opens that URL and fires the menu action.
 * downloads and notifications read back what the save produced. The retry test stops the server
 * before saving so the save fails and shows a dialog. It then restarts the server on the same port
 * and presses the dialog's retry.
 */
package flipboard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.server.FlapServer;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class ImageSaveTest extends AppTest {
    /**
     * The exact bytes the server hands back; the saved file is compared with them byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Uploads the picture to the server as another device would; answers its public URL. */
    private String upload() {
        // Reads the result field of the JSON answer. The retry test relies on a second upload of
        // the same bytes returning the same URL.
        return flipboard.testing.Accounts.post(server, "/v1/social/imageURL/0", "image/png", PNG).get("result").getAsString();
    }

    /** Opens the image full screen, as a tap on an item's picture does, and picks "save image" in its menu. */
    private static DetailActivity saveFromDetail(String imageUrl) {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("sid", "flipboard/topic%2Fscience").putExtra("detail_image_url", imageUrl)).setup().get();
        FLToolbar toolbar = (FLToolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns whether the menu handled the id, so this assertion fails
        // if the toolbar lacks the save item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_save_image, 0));
        return activity;
    }

    private static File[] downloads() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles gives null when the folder does not exist, as before any save. An empty array
        // keeps the length checks simple.
        return files == null ? new File[0] : files;
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The image lands in Downloads and the media store, and a notification tells so. */
    @Test
    public void savedImageLandsInDownloadsWithANotification() throws Exception {
        saveFromDetail(upload());
        // The file and media-store checks below run only after the notification with id 522592 has
        // been posted.
        Accounts.waitFor(() -> notifications().getNotification(522592) != null);
        File[] saved = downloads();
        // Exactly one file, so Downloads must hold nothing but this save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
        ShadowContentResolver resolver = Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The first insert recorded by the shadow resolver must target the external images table
        // and carry the PNG MIME type.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("image/png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
    }

    /** A failed download offers a retry, which fetches the image again once the server is back. */
    @Test
    public void failedDownloadOffersARetryThatSavesOnceTheServerIsBack() throws Exception {
        String image = upload();
        int port = server.getPort();
        // The server stops after the upload, so the image URL cannot be reached when the save
        // starts.
        server.stop();
        DetailActivity activity = saveFromDetail(image);
        Accounts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("save_failed") != null);
        assertTrue(Screens.dialogTexts().contains("The image could not be saved"));

        server = new FlapServer(port);
        server.start();
        // Uploading again proves the new server answers and returns the URL the failed save used.
        assertEquals(image, upload());
        // The retry fetches the image again. One file afterwards shows the failed attempt left
        // nothing in Downloads.
        Screens.clickInDialog("Try again");
        Accounts.waitFor(() -> notifications().getNotification(522592) != null);
        assertEquals(1, downloads().length);
    }
}

/*
 * Drives the composer end to end against the test server. One test opens it from a section item,
 * shortens a link through the menu and sends. The other starts it empty, picks a gallery photo
 * through an activity result and sends a caption. Both sign up and create one magazine first, so
 * that magazine is the share target shown. Both end by reading the magazine's feed back with
 * serverFeed.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class ComposeActivityTest extends AppTest {

    @Test
    public void postWithShortenedLinkGoesToTheMagazineTakenAsShareTarget() throws Exception {
        Accounts.signUp("composer@example.com");
        Accounts.createMagazine("Garden");
        // Read right after the magazine is created, so index 0 is expected to be Garden, the same
        // magazine the composer should pick as its target.
        Magazine garden = FlipboardManager.instance.user.magazines.get(0);
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);

        SocialHelper.openComposer(item, activity, section, UsageEvent.SocialActionNavFrom.layout);
        // openComposer only asks for the activity; the test builds ComposeActivity itself from the
        // intent it captured.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        View view = compose.getWindow().getDecorView();
        // the account's share targets are its magazines; the first one is taken
        Accounts.waitFor(() -> ((TextView) view.findViewById(R.id.user_service)).getText().toString().endsWith("Garden"));

        TextView text = (TextView) view.findViewById(R.id.compose_text);
        text.setText("Look at https://example.com/a/rather/long/path/to/a/page");
        // Shortening runs in the background; the test waits until the long path is gone from the
        // text, then keeps the result to look for in the feed.
        Shadows.shadowOf(compose).clickMenuItem(R.id.menu_shorten_all);
        Accounts.waitFor(() -> !text.getText().toString().contains("rather/long"));
        String shortened = text.getText().toString();
        view.findViewById(R.id.send_button).performClick();

        // Sending is asynchronous; the activity finishing marks it done, and only then is the
        // server feed read.
        Accounts.waitFor(compose::isFinishing);
        assertTrue(serverFeed(garden.remoteid).contains(shortened));
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndPostedWithItsLink() throws Exception {
        Accounts.signUp("photographer@example.com");
        Accounts.createMagazine("Snaps");
        Magazine snaps = FlipboardManager.instance.user.magazines.get(0);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, new Intent()).setup().get();
        View view = compose.getWindow().getDecorView();
        Accounts.waitFor(() -> ((TextView) view.findViewById(R.id.user_service)).getText().toString().endsWith("Snaps"));
        // an empty post can't be shared
        assertFalse(view.findViewById(R.id.send_button).isEnabled());
        // An 8 by 8 PNG written to a temp file serves as the photo that the picker result hands
        // back.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Shadows.shadowOf(compose).clickMenuItem(R.id.menu_choose_from_gallery);
        Intent picker = Shadows.shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult delivers the photo's file URI as if the ACTION_GET_CONTENT picker had
        // returned it.
        Shadows.shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ComposeFragment fragment = (ComposeFragment) compose.getSupportFragmentManager().findFragmentByTag("compose");
        // The image reaches the fragment asynchronously, so the caption is typed and sent only
        // after imageToUpload is filled.
        Accounts.waitFor(() -> fragment.imageToUpload != null);
        ((TextView) view.findViewById(R.id.compose_text)).setText("Sunset");
        view.findViewById(R.id.send_button).performClick();

        Accounts.waitFor(compose::isFinishing);
        assertTrue(serverFeed(snaps.remoteid).contains("Sunset"));
        // the image is on the server under the link the post carries
        HttpURLConnection image = (HttpURLConnection) new URL(fragment.shareLink).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(serverFeed(snaps.remoteid).contains(fragment.shareLink));
    }

    /** The raw feed of a section on the server stand-in, as the user reads it. */
    private String serverFeed(String sectionId) throws Exception {
        String uid = FlipboardManager.instance.user.uid;
        // The section id is URL-encoded because ids can hold characters such as slashes; the uid
        // goes both in the path and in the userid parameter.
        URL url = new URL(server.getBaseUrl() + "/v1/users/updateFeed/" + uid + "?userid=" + uid + "&sections=" + URLEncoder.encode(sectionId, "UTF-8"));
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // response body as one string.
            return scanner.useDelimiter("\\A").next();
        }
    }
}

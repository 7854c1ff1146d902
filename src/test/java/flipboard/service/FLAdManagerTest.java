/*
 * Tests that an ad from the ad server is placed in a section, drawn and reported. The test points
 * the ad server setting at the test server, opens a section and polls until a `SectionAdPage`
 * appears. It then flips to that page and checks the impression, tracking and click requests the
 * server receives. The ad is drawn into a bitmap with native graphics so a real pixel can be read.
 */
package flipboard.service;

import static flipboard.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import flipboard.gui.FLImageView;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.AdItemView;
import flipboard.gui.section.SectionAdPage;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class FLAdManagerTest extends AppTest {

    /** An ad from the ad server is placed in the section, shows its picture and is reported. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAdFromTheAdServerIsPlacedInTheSectionAndReported() throws Exception {
        // `commit` writes at once, so the section opened next already reads the test server's
        // address.
        FlipboardManager.instance.sharedPreferences.edit().putString("adserver_baseurl", server.getBaseUrl()).commit();
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        FlipTransitionViews views = find(fragment.getView(), FlipTransitionViews.class);
        int adPage = -1;
        // Polls for up to 200 × 50 ms = 10 seconds, running posted work each time, until a page is
        // a `SectionAdPage`.
        for (int i = 0; i < 200 && adPage < 0; i++) {
            Thread.sleep(50);
            idle();
            for (int p = 0; p < views.getNumberOfPages(); p++) {
                if (views.getPage(p) instanceof SectionAdPage) {
                    adPage = p;
                }
            }
        }
        // The page class names go into the failure message, so a misplaced ad shows where it ended
        // up.
        StringBuilder pages = new StringBuilder();
        for (int p = 0; p < views.getNumberOfPages(); p++) {
            pages.append(views.getPage(p).getClass().getSimpleName()).append(' ');
        }
        // the ad server places its ad two pages on
        assertEquals(pages.toString(), 2, adPage);
        // No impression is sent before the reader reaches the ad's page.
        assertEquals(0, server.requestCount("ads/impression"));
        // Two forward flips from page 0 land on page 2, the ad's page.
        SectionFragmentTest.drag(views, -0.6f);
        SectionFragmentTest.drag(views, -0.6f);
        assertEquals(adPage, views.getCurrentViewIndex());
        // the ad is placed once
        int adPages = 0;
        // Counted after the flips, since reaching the ad must not place it again.
        for (int p = 0; p < views.getNumberOfPages(); p++) {
            adPages += views.getPage(p) instanceof SectionAdPage ? 1 : 0;
        }
        assertEquals(1, adPages);
        // Both requests come in the background, so the test waits for them and then requires the
        // exact count.
        waitForRequests("ads/impression", 1);
        waitForRequests("ads/track", 1);
        // on mobile data (data use not reduced) the picture the ad names comes from the ad server and shows through the ad's foreground
        AdItemView ad = find(views.getPage(adPage), AdItemView.class);
        // The picture is the first child of the ad's `FLImageView`.
        ImageView picture = (ImageView) find(ad, FLImageView.class).getChildAt(0);
        Accounts.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap screen = Bitmap.createBitmap(ad.getWidth(), ad.getHeight(), Bitmap.Config.ARGB_8888);
        ad.draw(new Canvas(screen));
        // The point at half the width and a third of the height must show the color the ad's
        // picture and foreground give there.
        assertEquals(0xFFD9643A, screen.getPixel(ad.getWidth() / 2, ad.getHeight() / 3));
        // a tap on the ad's hot spot (the lower part of the picture) opens its link and is reported
        tap(ad, ad.getWidth() / 2f, ad.getHeight() * 0.9f);
        Intent opened = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.org/winter-sale", opened.getDataString());
        // The tap adds one click report and a second tracking request.
        waitForRequests("ads/click", 1);
        waitForRequests("ads/track", 2);
    }

    /**
     * Waits until at least `count` requests arrive, then asserts exactly `count`, so an extra
     * request also fails.
     */
    private void waitForRequests(String endpoint, int count) throws InterruptedException {
        Accounts.waitFor(() -> server.requestCount(endpoint) >= count);
        assertEquals(endpoint, count, server.requestCount(endpoint));
    }

    /**
     * A down and an up at the same point 50 ms apart, which views treat as a click; `idle()` then
     * runs what the click posted.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

}

/*
 * Drives the tablet detail view of a flipmag item on a large landscape screen. openFlipmag
 * switches the app to tablet mode, opens the food section, clicks the card of item food-4 and
 * builds DetailActivity from the intent that click recorded. Robolectric's WebView runs no page,
 * so the tests play the page's side: they fire onPageFinished, answer the width query and post
 * bridge messages. They then check the loading cover, the content width, the page count, flipping
 * and the full-screen image intent. ShadowFramedWebView lets the web view keep the frame its
 * parent gives it, which the page sizes depend on.
 */
package flipboard.gui.item;

import static flipboard.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.TimeUnit;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

/**
 * The qualifiers give a 1280 by 800 dp extra-large landscape screen, and the shadow replaces the
 * WebView shadow for every test here.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land", shadows = FlipmagDetailViewTabletTest.ShadowFramedWebView.class)
public class FlipmagDetailViewTabletTest extends AppTest {
    /**
     * Section id of the food topic, with its slash escaped as %2F.
     */
    static final String FOOD = "flipboard/topic%2Ffood";

    @Test
    public void aFlipmagOpensOnATabletAndItsPageDrivesIt() throws Exception {
        DetailActivity detail = openFlipmag();
        FlipmagDetailViewTablet flipmag = find(detail.getWindow().getDecorView(), FlipmagDetailViewTablet.class);
        assertNotNull(flipmag);
        // the view loads the item's magazine page from its server, and shows its loading cover meanwhile
        ShadowWebView web = Shadows.shadowOf(flipmag.webView);
        // The view loads the flipmag path of the item id from the test server.
        assertEquals(server.getBaseUrl() + "/flipmag/food-4", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, flipmag.loadingOverlay.getVisibility());
        // Robolectric's web view runs no page: the test plays the page's part. Once it has loaded,
        // the view asks the page how wide its content is (in dp).
        web.getWebViewClient().onPageFinished(flipmag.webView, web.getLastLoadedUrl());
        idle();
        assertEquals("FLBridge.getScrollWidth()", web.getLastEvaluatedJavascript());
        // The JavaScript result arrives as a string in dp and is scaled by density to pixels: at
        // density 2, "2048" must give a contentWidth of 4096, within half a pixel.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2048");
        assertEquals(2048 * flipmag.density, flipmag.contentWidth, 0.5f);
        // the page tells the bridge it has laid out its pages: the cover goes and taps on links count
        FlipmagDetailViewTablet$FLBridge bridge = (FlipmagDetailViewTablet$FLBridge) web.getJavascriptInterface("FLBridgeAndroid");
        bridge.postMessage("flipmag:pagination-did-finish");
        // Ten 100 ms steps advance the main looper by one second, so delayed main-thread work
        // posted after the message can run before the cover is checked.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, flipmag.loadingOverlay.getVisibility());
        assertEquals(false, flipmag.loading);
        // a tapped picture of the page opens full screen
        bridge.postMessage("flipmag://showImage?url=" + server.getBaseUrl() + "/image/cookies");
        idle();
        Intent image = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/image/cookies", image.getStringExtra("detail_image_url"));
    }

    @Test
    public void flippingStepsThroughTheFlipmagsPagesThenToTheAdjacentItem() throws Exception {
        DetailActivity detail = openFlipmag();
        FlipmagDetailViewTablet flipmag = find(detail.getWindow().getDecorView(), FlipmagDetailViewTablet.class);
        FlipTransitionViews views = find(detail.getWindow().getDecorView(), FlipTransitionViews.class);
        // Index of the item's page in the outer flip view; flipping inside the flipmag must leave
        // it unchanged.
        int itemPage = views.getCurrentViewIndex();
        // the page has laid its content out three pages wide
        ShadowWebView web = Shadows.shadowOf(flipmag.webView);
        web.getWebViewClient().onPageFinished(flipmag.webView, web.getLastLoadedUrl());
        idle();
        // The answer reports a content width of three page widths, and the flipmag must then count
        // three pages.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf((int) (3 * flipmag.pageWidth)));
        assertEquals(3, flipmag.getNumberOfPages());
        // Each drag of -0.6 moves one page forward, so two drags take the flipmag from page 0 to
        // page 2 while the outer view stays on the item.
        SectionFragmentTest.drag(views, -0.6f);
        SectionFragmentTest.drag(views, -0.6f);
        assertEquals(2, flipmag.getCurrentViewIndex());
        assertEquals(itemPage, views.getCurrentViewIndex());
        // back through its pages, and past its first page the item before it comes (food-4 is the
        // section's last item)
        SectionFragmentTest.drag(views, 0.6f);
        SectionFragmentTest.drag(views, 0.6f);
        assertEquals(0, flipmag.getCurrentViewIndex());
        assertEquals(itemPage, views.getCurrentViewIndex());
        // A third backward drag from the flipmag's first page leaves it, and the outer view shows
        // the item before it.
        SectionFragmentTest.drag(views, 0.6f);
        assertEquals("food-3", ((DetailView) views.getPage(views.getCurrentViewIndex())).getItem().id);
    }

    /** On a tablet, taps the card of the flipmag item in its section and opens its detail screen. */
    private static DetailActivity openFlipmag() throws Exception {
        // tablet mode, as the settings screen sets it
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_app_mode", "1").commit();
        FlipboardApplication.instance.updateModeFromPrefs(FlipboardManager.instance.sharedPreferences);
        SectionFragment fragment = SectionFragmentTest.open(FOOD);
        FlipTransitionViews sectionPages = find(fragment.getView(), FlipTransitionViews.class);
        View card = null;
        // Pages are searched in order until a clickable card for food-4 turns up; the assert fails
        // if none does.
        for (int p = 0; p < sectionPages.getNumberOfPages() && card == null; p++) {
            card = findCard(sectionPages.getPage(p), "food-4");
        }
        assertNotNull(card);
        card.performClick();
        idle();
        // Under Robolectric the click only records the intent, so the detail activity is built
        // from it by hand.
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().visible().get();
        idle();
        return detail;
    }

    private static View findCard(View view, String id) {
        // A card is a view with a click listener whose tag is the FeedItem with the given id. The
        // search is depth-first and returns null when no view matches.
        if (view.hasOnClickListeners() && view.getTag() instanceof FeedItem && id.equals(((FeedItem) view.getTag()).id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCard(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's web view hands the frame its parent lays it out in to a web engine it does not
     * have, so it keeps no size; Android's engine gives the frame back to the view, as this does.
     */
    @Implements(WebView.class)
    public static class ShadowFramedWebView extends ShadowWebView {
        /**
         * The real WebView behind this shadow, injected by Robolectric, on which the direct call
         * is made.
         */
        @RealObject
        private WebView view;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View.setFrame through the reflector's direct path, bypassing ShadowWebView, so
            // the view stores its left, top, right and bottom and reports its laid-out size.
            return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}

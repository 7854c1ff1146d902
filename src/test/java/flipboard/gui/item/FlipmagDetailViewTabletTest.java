package flipboard.gui.item;

import static flipboard.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

public class FlipmagDetailViewTabletTest extends AppTest {
    static final String FOOD = "flipboard/topic%2Ffood";

    @Test
    public void aFlipmagOpensOnATabletAndItsPageDrivesIt() throws Exception {
        // tablet mode, as the settings screen sets it
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_app_mode", "1").commit();
        FlipboardApplication.instance.updateModeFromPrefs(FlipboardManager.instance.sharedPreferences);
        SectionFragment fragment = SectionFragmentTest.open(FOOD);
        FlipTransitionViews sectionPages = find(fragment.getView(), FlipTransitionViews.class);
        View card = null;
        for (int p = 0; p < sectionPages.getNumberOfPages() && card == null; p++) {
            card = findCard(sectionPages.getPage(p), "food-4");
        }
        assertNotNull(card);
        card.performClick();
        idle();
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().visible().get();
        idle();
        FlipmagDetailViewTablet flipmag = find(detail.getWindow().getDecorView(), FlipmagDetailViewTablet.class);
        assertNotNull(flipmag);
        // the view loads the item's magazine page from its server, and shows its loading cover meanwhile
        ShadowWebView web = Shadows.shadowOf(flipmag.webView);
        assertEquals(server.getBaseUrl() + "/flipmag/food-4", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, flipmag.loadingOverlay.getVisibility());
        // Robolectric's web view runs no page: the test plays the page's part. Once it has loaded,
        // the view asks the page how wide its content is (in dp).
        web.getWebViewClient().onPageFinished(flipmag.webView, web.getLastLoadedUrl());
        idle();
        assertEquals("FLBridge.getScrollWidth()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2048");
        assertEquals(2048 * flipmag.density, flipmag.contentWidth, 0.5f);
        // the page tells the bridge it has laid out its pages: the cover goes and taps on links count
        FlipmagDetailViewTablet$FLBridge bridge = (FlipmagDetailViewTablet$FLBridge) web.getJavascriptInterface("FLBridgeAndroid");
        bridge.postMessage("flipmag:pagination-did-finish");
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

    private static View findCard(View view, String id) {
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

}

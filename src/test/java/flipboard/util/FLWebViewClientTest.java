/*
 * Checks how the WebViewClient of a DetailActivity's web view routes links passed to
 * shouldOverrideUrlLoading. A video link starts VideoActivity, and an in-app section link starts
 * SectionTabletActivity. A tel link starts a plain view intent. A link with an unknown scheme is
 * consumed, and nothing is started. Each check reads the next started activity from the
 * Robolectric shadow, so each link must start at most one activity for the later reads to line up.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.VideoActivity;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class FLWebViewClientTest extends AppTest {

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void linksInWebContentAreRoutedByScheme() throws InterruptedException {
        // the app fetches its config from the server at start
        Accounts.waitFor(() -> FlipboardManager.instance.getConfig().AccountHelpURLString != null);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent()
                .putExtra("sid", "flipboard/topic%2Fscience")
                .putExtra("detail_open_url", "https://science.example.org/2026/12/winter-sky")).setup().get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Drains whatever the activity started during setup, so the next read sees only what the
        // first link starts.
        shadow.getNextStartedActivity();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://vimeo.com/channels/staff/123456"));
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // The section id in the path is encoded twice (%252F). One decode gives
        // flipboard/topic%2Ftravel, the same form as the sid extra above.
        assertTrue(client.shouldOverrideUrlLoading(webView, "flipboard://showSection/flipboard%2Ftopic%252Ftravel?from=article"));
        assertEquals(SectionTabletActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        // an unknown scheme is neither loaded nor handed on
        assertTrue(client.shouldOverrideUrlLoading(webView, "weird:thing"));
        // A true return with nothing started shows the link was swallowed rather than passed on to
        // another app.
        assertNull(shadow.getNextStartedActivity());
    }
}

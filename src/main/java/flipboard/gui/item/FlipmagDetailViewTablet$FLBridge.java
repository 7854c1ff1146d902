/*
 * Bridge object for the flipmag page's script. postMessage receives a URL from the page and hands
 * it, on the view's thread, to a dedicated web view client, so it is handled the same way as
 * navigation.
 */
package flipboard.gui.item;

import android.webkit.JavascriptInterface;

/**
 * The object the flipmag page reaches as FLBridgeAndroid. Messages it posts ("flipmag:..." or
 * "flipboard:..." URLs) are handled on the main thread the same way as the page's navigation to
 * those URLs.
 */
class FlipmagDetailViewTablet$FLBridge {
    final FlipmagDetailViewTablet tablet;
    private final FlipmagDetailViewTablet$FlipmagWebViewClient client;

    FlipmagDetailViewTablet$FLBridge(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
        // One client per bridge, built with the tablet's own context.
        this.client = new FlipmagDetailViewTablet$FlipmagWebViewClient(tablet, tablet.getContext());
    }

    @JavascriptInterface
    public void postMessage(final String url) {
        // Script-interface calls arrive off the main thread, so handling is posted to the view.
        tablet.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs: a message arriving after the web view is gone,
                // or a null URL, is dropped.
                if (tablet.webView != null && url != null) {
                    client.shouldOverrideUrlLoading(tablet.webView, url);
                }
            }
        });
    }
}

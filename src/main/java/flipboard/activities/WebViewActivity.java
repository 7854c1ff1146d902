/*
 * Base screen for a single web view. Subclasses assign webView, and the lifecycle methods pass
 * pause, resume and destroy on to it whenever it is set. goBackInWebView lets a subclass's back
 * handling step through the page history before leaving the screen.
 */
package flipboard.activities;

import android.webkit.WebView;

/**
 * A screen that shows a web view: the web view pauses and resumes with the screen and is
 * destroyed with it.
 */
abstract class WebViewActivity extends FlipboardActivity {
    WebView webView;

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Goes back in the web view's history; false where it has no page to go back to.
     */
    final boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

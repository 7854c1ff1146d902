/*
 * Shows a web page in the detail screen, under a toolbar that has the height of the default action
 * bar. A page built with an item loads the item's source URL, or its URL when there is none;
 * otherwise callers use loadUrl. A progress spinner shows from each loadUrl until the client
 * reports that the page finished loading. handleBackPressed lets back move through the page's
 * history before the screen handles it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.util.FLWebViewClient;

/**
 * Shows a web page in the detail screen: the item's article, or a URL or HTML given to the
 * screen. Links are followed by the app's web view client.
 */
public class WebDetailView extends InflateableDetailView {
    public final FLWebView webView;
    private final ProgressBar progressBar;

    public WebDetailView(Context context) {
        // No item, so nothing loads until loadUrl is called.
        this(context, null);
    }

    public WebDetailView(Context context, FeedItem item) {
        super(context, item);
        webView = new FLWebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom is on, but without the on-screen zoom buttons.
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new FLWebViewClient(context, item) {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that loadUrl showed, once the page finishes loading.
                progressBar.setVisibility(GONE);
            }
        });
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The page starts below the toolbar, whose height is set to this same margin.
        webParams.topMargin = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        addView(webView, webParams);
        // the article's toolbar above the page; DetailActivity fills in its item actions and menu
        FLToolbar toolbar = new FLToolbar(context, null);
        toolbar.setId(R.id.toolbar);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, webParams.topMargin, android.view.Gravity.TOP));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        if (item != null) {
            // sourceURL is preferred over url; with neither, the page stays blank.
            String url = item.sourceURL != null ? item.sourceURL : item.url;
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    public final FLWebView getWebView() {
        return webView;
    }

    public final void loadUrl(String url) {
        // The spinner stays visible until onPageFinished hides it.
        progressBar.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Back goes back in the page's history first; returns true when it did.
     */
    public final boolean handleBackPressed() {
        // Returns false once the history is empty, so the caller can close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

/*
 * Opens a video's watch page in a WebView and relies on WebViewActivity for the view's lifecycle
 * and back navigation. On recreation it restores the web view's history from the saved state
 * instead of loading again. Back presses step back through pages before leaving the screen.
 */
package flipboard.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a YouTube video, named by the "youtube_video_id" extra, on its watch page in a web view.
 */
public class YouTubePlayerActivity extends WebViewActivity {
    static final String WATCH_URL = "https://www.youtube.com/watch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("youtube_video_id");
        if (videoId == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(Uri.parse(WATCH_URL).buildUpon().appendQueryParameter("v", videoId).build().toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        if (!goBackInWebView()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "youtube";
    }
}

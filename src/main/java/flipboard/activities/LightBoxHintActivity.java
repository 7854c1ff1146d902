/*
 * Shows the page from the extra_url extra in the app's web view, with an optional toolbar title
 * from extra_title. Links keep loading in the same view, while mailto links get the base client's
 * handling.
 */
package flipboard.activities;

import flipboard.app.R;
import android.os.Bundle;
import android.webkit.WebView;

import flipboard.gui.FLWebView;
import flipboard.util.FLWebViewClient;

public class LightBoxHintActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        touchTrackingEnabled = false;
        setContentView(R.layout.light_box_hint);

        Bundle extras = getIntent().getExtras();
        // Without a URL there is nothing to show, so the screen closes before the web view is set
        // up.
        if (extras == null || !extras.containsKey("extra_url")) {
            finish();
            return;
        }
        if (extras.containsKey("extra_title")) {
            String title = extras.getString("extra_title");
            getToolbar().setTitle(title);
        }

        String url = extras.getString("extra_url");

        FLWebView fLWebView = (FLWebView) findViewById(R.id.web_view_container);
        fLWebView.setWebViewClient(new FLWebViewClient(this, null) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean retVal = true;
                // Loading the URL here and returning true keeps navigation inside this screen.
                // Only mailto links use the base client's result.
                if (url.startsWith("mailto:")) {
                    retVal = super.shouldOverrideUrlLoading(view, url);
                } else {
                    view.loadUrl(url);
                }
                return retVal;
            }
        });
        fLWebView.loadUrl(url);
    }

    @Override
    protected final void afterBackPressed() {
        // Closes with a slide to the right instead of the default transition.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public final String getScreenName() {
        return "light_box_hint";
    }

}

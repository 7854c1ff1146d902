/*
 * WebView set up for page content, with JavaScript, DOM storage, a wide viewport and fit-to-width
 * overview. It also publishes the scheme sets that decide how links are routed; their lookups are
 * exact, case-sensitive string matches against lower-case names.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * WebView with JavaScript and DOM storage on. FLWebViewClient loads only the supported schemes
 * and hands the external ones to other apps.
 */
public class FLWebView extends WebView {
    /** Schemes this view loads or the web client handles itself. */
    public static final Set<String> supportedSchemes = new HashSet<>(Arrays.asList("http", "https", "flipmag", "flipboard", "mailto", "about", "data", "javascript"));
    /** Schemes opened in another app. */
    public static final Set<String> externalSchemes = new HashSet<>(Arrays.asList("market", "tel", "sms", "smsto", "geo", "intent"));

    public FLWebView(Context context) {
        super(context);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout editor gets the view with its default settings.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays a page out at its own viewport width and zooms
        // out to fit the screen; the zoom controls stay off.
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}

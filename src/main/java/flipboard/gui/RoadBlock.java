/*
 * Frame wrapping one FLWebView that shows a paywall page chosen by setService. The page is one of
 * the ConfigService's HTML strings, picked from the state of the user's account for that service
 * and from FlipboardApplication's tablet flag.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.FLWebViewClient;

/**
 * The page shown in place of an article once the free articles of a metered service are used up:
 * the service's own page for the reader's state (not signed in, not subscribed, or subscribed
 * without access), with its sign-in and subscribe links.
 */
public class RoadBlock extends FrameLayout {
    private final FLWebView webView;
    private String service;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new FLWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new FLWebViewClient(context, null));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final String getService() {
        return service;
    }

    public final void setService(String service) {
        this.service = service;
        // Needs FlipboardManager.instance with a user. The page reflects the account as it is at
        // the time of the call, so a later sign-in or subscription shows only after setService is
        // called again.
        ConfigService configService = FlipboardManager.instance.getConfigService(service);
        Account account = FlipboardManager.instance.user.getAccountForService(service);
        boolean tablet = FlipboardApplication.instance.isTabletMode;
        String html;
        if (account == null) {
            html = tablet ? configService.stateNonAuthenticatedTabletHTML : configService.stateNonAuthenticatedSmartphoneHTML;
            // Only the signed-out state falls back to the device-independent page.
            if (html == null) {
                html = configService.stateNonAuthenticatedHTML;
            }
        } else if (!account.isSubscribed()) {
            html = tablet ? configService.stateAuthenticatedNonSubscriberTabletHTML : configService.stateAuthenticatedNonSubscriberSmartphoneHTML;
        } else {
            html = tablet ? configService.stateAuthenticatedNonEntitledTabletHTML : configService.stateAuthenticatedNonEntitledSmartphoneHTML;
        }
        // A state with no HTML loads an empty page; with a null base URL, relative links in the
        // HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html != null ? html : "", "text/html", "utf-8", null);
    }
}

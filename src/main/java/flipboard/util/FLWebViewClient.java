/*
 * Web view client that decides where each navigated URL goes. File URLs are swallowed. Unsupported
 * schemes are opened externally or dropped. flipmag: and flipboard: URLs go to bridge handlers
 * after the page is told the bridge is ready. mailto: opens a mail app, and video URLs open
 * VideoActivity. Anything else goes to an open-with chooser. It also reports loads to
 * NetworkManager, blanks the page and toasts on errors, and answers resource requests from
 * DownloadManager while tallying usage counters. The context is cast to FlipboardActivity for
 * toasts and sign-out.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.FLWebView;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.ItemUtil;
import flipboard.toolbox.AndroidUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class FLWebViewClient extends WebViewClient {
    public static final Log log = Log.getLogger("FLWebViewClient");

    /**
     * Matched with matches() against the whole last path segment, so "flipmag-core.js" qualifies
     * but "x-flipmag-core.js" does not.
     */
    private static final Pattern flipmagScriptPattern = Pattern.compile("flipmag-.*.js");
    public Context context;
    Pattern videoUrlPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
    /**
     * Set true by the constructor; it gates both the missing-mail-app toast and the error handling
     * in onReceivedError.
     */
    private boolean showErrors;
    private final FeedItem item;

    public FLWebViewClient(Context context, FeedItem item) {
        this.context = context;
        this.showErrors = true;
        this.item = item;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL is handled, so file URLs are never loaded from
        // page navigation.
        if (url.startsWith("file://")) {
            return true;
        } else {
            Uri uri = Uri.parse(url);
            // Returning true below means an unsupported scheme is never loaded by the WebView. It
            // is only handed to another app when it is also listed in externalSchemes.
            if (!FLWebView.supportedSchemes.contains(uri.getScheme())) {
                if (FLWebView.externalSchemes.contains(uri.getScheme())) {
                    AndroidUtil.openUri(context, uri);
                }

                return true;
            } else {
                if (url.startsWith("flipmag:")) {
                    view.loadUrl("javascript:FLBridge.setReady(true);");

                    try {
                        // substring(8) strips the 8-character "flipmag:" prefix, so
                        // "flipmag:share?x=1" becomes "share?x=1". The handler's boolean result is
                        // ignored, and the URL counts as handled either way.
                        this.handleFlipmagUrl(url.substring(8), uri, view);
                    } catch (UnsupportedEncodingException e) {
                        Log.mainLog.error(e);
                    }
                    return true;
                } else if (url.startsWith("flipboard:")) {
                    view.loadUrl("javascript:FLBridge.setReady(true);");

                    try {
                        // substring(10) strips the 10-character "flipboard:" prefix; the remainder
                        // is rebuilt into a Uri inside handleFlipboardUrl.
                        this.handleFlipboardUrl(url.substring(10), view);
                    } catch (UnsupportedEncodingException e) {
                        Log.mainLog.error(e);
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent("android.intent.action.SENDTO");
                    mailIntent.setType("text/html");
                    mailIntent.setData(Uri.parse(url));
                    // SENDTO is started only when some app resolves it; otherwise an error toast
                    // appears, but only if showErrors is set.
                    if (AndroidUtil.isIntentAvailable(context, mailIntent)) {
                        context.startActivity(mailIntent);
                    } else if (showErrors) {
                        FLToast.showError((FlipboardActivity) context, context.getString(R.string.no_mail_app_error));
                    }

                    return true;
                } else if (videoUrlPattern.matcher(url).find()) {
                    // The original URL is embedded as the url parameter of an flvideo URI and
                    // passed under the "uri" extra.
                    Uri uriVideo = Uri.parse("flvideo://video?url=" + url);
                    Intent videoIntent = new Intent(context, VideoActivity.class);
                    videoIntent.putExtra("uri", uriVideo);
                    context.startActivity(videoIntent);
                    return true;
                } else {
                    // Returns true only when the chooser starts. In debug mode a start failure is
                    // rethrown; otherwise it is printed and control falls through to false.
                    Intent intent = AndroidUtil.createOpenIntent(context, url, FlipboardManager.instance.appContext.getResources().getString(R.string.open_with));
                    if (intent != null) {
                        try {
                            context.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            if (FlipboardManager.instance.debugMode) {
                                throw new RuntimeException(e);
                            }

                            e.printStackTrace();
                        }
                    }

                    // False lets the WebView load the URL itself.
                    return false;
                }
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every sub-resource load, like every page start below, is reported to NetworkManager for
        // request-overhead accounting.
        NetworkManager.instance.addRequestOverhead(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkManager.instance.addRequestOverhead(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The failing page is replaced with about:blank. The toast text depends on whether the
        // network is available.
        if (showErrors) {
            view.loadUrl("about:blank");
            if (!NetworkManager.instance.isNetworkAvailable()) {
                FLToast.showError((FlipboardActivity) context, context.getResources().getString(R.string.no_network_error));
            } else {
                FLToast.showError((FlipboardActivity) context, context.getResources().getString(R.string.generic_error_message));
            }

        }
    }

    /**
     * The base version handles nothing and returns false; a subclass can override it to act on
     * flipmag: URLs.
     */
    public boolean handleFlipmagUrl(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    public boolean handleFlipboardUrl(String url, WebView view) throws UnsupportedEncodingException {
        if ("request-app-sign-out".equals(url)) {
            FlipboardManager.instance.signOut((FlipboardActivity) this.context);
            return true;
        } else {
            Uri uri = Uri.parse("flipboard:" + url);
            Bundle sourceBundle = new Bundle();
            String from = uri.getQueryParameter("from");
            if (!TextUtils.isEmpty(from)) {
                sourceBundle.putString("source", from);
            } else {
                sourceBundle.putString("source", "articleDetailView");
            }
            return FlipboardUrlHandler.handleUrl(this.context, uri, sourceBundle, null);
        }

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL;
        // such requests go straight to the default handling at the end.
        HttpUrl url = HttpUrl.parse(urlString);

        if (url != null) {
            url.encodedPath();
            List<String> l = url.pathSegments();
            String filename = "";
            if (l != null && !l.isEmpty()) {
                filename = l.get(l.size() - 1);

                // Remember the latest flipmag script URL and reuse it when the network can't be used
                if (flipmagScriptPattern.matcher(filename).matches()) {
                    // When online, the URL is saved as the latest flipmag script. When offline,
                    // the saved one is used instead, defaulting to the requested URL if nothing
                    // was saved.
                    if (NetworkManager.instance.canUseNetwork()) {
                        FlipboardManager.instance.sharedPreferences.edit().putString("latest_flipmag_url", urlString).apply();
                    } else {
                        // Offline, the saved URL replaces urlString and url, so the download below
                        // and the fallback call at the end both use it.
                        urlString = FlipboardManager.instance.sharedPreferences.getString("latest_flipmag_url", urlString);
                        url = HttpUrl.parse(urlString);
                    }
                }
            }


            // The response is served from DownloadManager only when the download reports ready;
            // otherwise control falls through so the WebView fetches the resource itself.
            final Download download = DownloadManager.instance.getDownload(url.toString(), false, false);
            download.release();
            if (download.isReady()) {
                final String contentType = download.data.getContentType();
                final AtomicInteger counter;
                final AtomicLong bytes;
                // The checks run in order, so image content is always counted as a shared image,
                // even on a flipmag or RSS item. Non-image content is counted by item kind, with
                // section counters as the fallback, which also covers a null item.
                if ((contentType != null) && contentType.startsWith("image")) {
                    counter = ItemUtil.shareImageCount;
                    bytes = ItemUtil.shareImageItems;

                } else if ((this.item != null) && this.item.isFlipmagItem()) {
                    counter = ItemUtil.magazineUsedCount;
                    bytes = ItemUtil.magazineUsedItems;

                } else if ((this.item != null) && this.item.isRssItem()) {
                    counter = ItemUtil.rssUsedCount;
                    bytes = ItemUtil.rssUsedItems;
                } else {
                    counter = ItemUtil.sectionUsedCount;
                    bytes = ItemUtil.sectionUsedItems;
                }

                // Each served response adds one to the chosen counter and adds its content length
                // to the matching byte total.
                counter.incrementAndGet();
                bytes.addAndGet(download.data.getContentLength());

                try {
                    // Streams the downloaded bytes with their stored content type and encoding. If
                    // opening the stream throws IOException, the request falls back to default
                    // loading.
                    return new WebResourceResponse(contentType, download.data.getEncoding(), download.data.openStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return super.shouldInterceptRequest(view, urlString);
    }
}

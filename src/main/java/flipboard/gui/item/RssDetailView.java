/*
 * Shows an item's RSS text in a web view, under its HTML-escaped title. It first looks for a page
 * template: a saved preference named override_rss_html, otherwise the configured template URL.
 * When there is one, it fetches the template with OkHttp and puts the text before the template's
 * last closing body tag. Without a usable URL, when the fetch fails, or when the server answers
 * with an error status, the built-in plain page is used. The page always loads on the main thread,
 * with the feed's base URL so relative links resolve.
 */
package flipboard.gui.item;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.FLWebViewClient;

import java.io.IOException;

/**
 * Shows the full text an RSS feed carried for an item, with the item's title over it; relative
 * links and pictures resolve against the feed's base URL. The page around the text is the HTML
 * template that the developer tools' override (override_rss_html) or the server's config names,
 * the text going at the end of its body; without one (or when it can't be fetched) a plain page.
 */
public class RssDetailView extends InflateableDetailView {
    /**
     * Fallback page: device-width viewport, readable margins and images scaled down to the page
     * width.
     */
    private static final String PLAIN_PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
            + "<style>body{font-family:sans-serif;margin:16px;line-height:1.5}img{max-width:100%;height:auto}</style></head><body></body></html>";
    final FLWebView webView;

    public RssDetailView(Context context, FeedItem item) {
        super(context, item);
        webView = new FLWebView(context);
        webView.setWebViewClient(new FLWebViewClient(context, item));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StringBuilder text = new StringBuilder();
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The title is HTML-escaped, but rssText is appended as it is, since it is already
            // HTML.
            text.append("<h1>").append(TextUtils.htmlEncode(title)).append("</h1>");
        }
        final String content = text.append(item.rssText).toString();
        // The preference wins; the config URL is only the default when the preference is unset.
        String template = FlipboardManager.instance.sharedPreferences.getString("override_rss_html", FlipboardManager.instance.getConfig().FeedTemplateHTMLURLString);
        // A null or unparseable template string gives a null URL, which goes straight to the plain
        // page.
        HttpUrl url = template != null ? HttpUrl.parse(template) : null;
        if (url == null) {
            show(null, content);
            return;
        }
        // Fetched asynchronously; the page appears only when the request ends either way.
        NetworkManager.instance.httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                show(null, content);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read even for an error status, but is then discarded in favour of
                // the plain page.
                String page = response.body().string();
                show(response.isSuccessful() ? page : null, content);
            }
        });
    }

    private void show(String template, String content) {
        String page = template != null ? template : PLAIN_PAGE;
        // The text goes before the last closing body tag: "<body>x</body>" becomes "<body>x" +
        // content + "</body>"; a page without one gets the text appended at the end.
        int end = page.lastIndexOf("</body>");
        final String html = end < 0 ? page + content : page.substring(0, end) + content + page.substring(end);
        // OkHttp callbacks run off the main thread, so loading is always posted; the path taken
        // straight from the constructor is posted too.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(item.rssBaseURL, html, "text/html", "utf-8", null);
            }
        });
    }
}

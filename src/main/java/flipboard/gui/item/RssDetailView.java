package flipboard.gui.item;

import android.content.Context;
import android.text.TextUtils;

import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.util.FLWebViewClient;

/**
 * Shows the full text an RSS feed carried for an item, with the item's title over it; relative
 * links and pictures resolve against the feed's base URL.
 */
public class RssDetailView extends InflateableDetailView {
    final FLWebView webView;

    public RssDetailView(Context context, FeedItem item) {
        super(context, item);
        webView = new FLWebView(context);
        webView.setWebViewClient(new FLWebViewClient(context, item));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/>")
                .append("<style>body{font-family:sans-serif;margin:16px;line-height:1.5}img{max-width:100%;height:auto}</style></head><body>");
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            html.append("<h1>").append(TextUtils.htmlEncode(title)).append("</h1>");
        }
        html.append(item.rssText).append("</body></html>");
        webView.loadDataWithBaseURL(item.rssBaseURL, html.toString(), "text/html", "utf-8", null);
    }
}

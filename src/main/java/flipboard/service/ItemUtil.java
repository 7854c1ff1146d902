/*
 * Static helpers for feed items. One helper prefetches an item's largest image, one reroutes
 * flipmag urls through a proxy set in the preferences, and one checks that an item has an id and a
 * type. Shared atomic counters sit alongside them.
 */
package flipboard.service;

import flipboard.io.DownloadManager;
import flipboard.model.FeedItem;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.functions.Action1;

/**
 * Helpers for feed items, and counters of the cached content web views were served (number of
 * responses and bytes, per kind of content).
 */
public class ItemUtil {
    /**
     * Each kind of content has a pair: an int count of responses and a long total of bytes. They
     * are atomic, so any thread can add to them without a lock.
     */
    public static final AtomicInteger shareImageCount = new AtomicInteger();
    public static final AtomicLong shareImageItems = new AtomicLong();
    public static final AtomicInteger magazineUsedCount = new AtomicInteger();
    public static final AtomicLong magazineUsedItems = new AtomicLong();
    public static final AtomicInteger rssUsedCount = new AtomicInteger();
    public static final AtomicLong rssUsedItems = new AtomicLong();
    public static final AtomicInteger sectionUsedCount = new AtomicInteger();
    public static final AtomicLong sectionUsedItems = new AtomicLong();

    /**
     * Preloads an item's image into the download cache, so its page opens without waiting.
     */
    public static final Action1<FeedItem> downloadAction = new Action1<FeedItem>() {
        @Override
        public void call(FeedItem item) {
            // Items with no largest url are skipped, so nothing is prefetched for them.
            String url = item.getLargestUrl();
            if (url != null) {
                DownloadManager.instance.prefetch(url);
            }
        }
    };

    /**
     * A flipmag url sent through the flipmag proxy server of the developer settings
     * ("flipmag_proxy_server"), when one is set: the proxy's scheme and host replace the url's.
     */
    public static String proxyFlipmagUrl(String url) {
        // The preference is read on every call, so changing the setting takes effect on the next
        // url without a restart.
        String proxy = FlipboardManager.instance.sharedPreferences.getString("flipmag_proxy_server", null);
        if (url == null || proxy == null || proxy.length() == 0) {
            return url;
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        android.net.Uri proxyUri = android.net.Uri.parse(proxy.contains("://") ? proxy : "http://" + proxy);
        return uri.buildUpon().scheme(proxyUri.getScheme()).encodedAuthority(proxyUri.getEncodedAuthority()).build().toString();
    }

    /**
     * An item the app can show: it has an id and a type.
     */
    public static boolean isValid(FeedItem item) {
        return item != null && item.id != null && item.type != null;
    }
}

/*
 * Holds at most one ad at a time for a section or an item. A query runs only when none is in
 * flight and no ad is held; its background reply becomes currentAd, and getNextAsset hands that ad
 * out once. The page counters move forward through onPageChanged and updatePosition and go into
 * the query url. When the page holding the ad is reported shown, the ad is released, the counters
 * restart at zero and an impression is reported, so the next page change queries again. State is
 * guarded by the instance monitor, and network work runs through FlipboardManager.runInBackground.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.GroupFranchiseMeta;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.toolbox.Observable;
import flipboard.util.Log;
import flipboard.util.NativeAdHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okio.Okio;
import rx.functions.Action1;

/**
 * Asks the ad server (setting "adserver_baseurl") for the ads of a section or an item, hands
 * them out as pages come up, and reports impressions, clicks and metrics. Observers hear
 * AD_RECEIVED with each ad that arrives.
 */
public class FLAdManager extends Observable<FLAdManager, FLAdManager$Message, Ad> {
    public static final Log log = Log.getLogger("ads");

    /**
     * item is null for a section manager; when it is set, its id is added to queries and received
     * ads are tied to it.
     */
    final String sectionId;
    final FeedItem item;
    /** The ad received and not placed yet. */
    public Ad currentAd;
    /** Pages and items shown since the last ad was placed. */
    public int pagesSinceLastAd;
    public int itemsSinceLastAd;
    /** The ad last handed out to be placed. */
    private Ad placedAd;
    private boolean querying;
    private boolean initialized;
    private int currentPage;

    FLAdManager(String sectionId, FeedItem item) {
        this.sectionId = sectionId;
        this.item = item;
    }

    /** Ads between the pages of a section. */
    public static FLAdManager forSection(String sectionId) {
        return new FLAdManager(sectionId, null);
    }

    /** Ads between the detail pages of an item. */
    public static FLAdManager create(String sectionId, FeedItem item) {
        return new FLAdManager(sectionId, item);
    }

    static String getAdServerUrl() {
        // Every query and report url starts with this base, which shared preferences can override.
        return FlipboardManager.instance.sharedPreferences.getString("adserver_baseurl", "https://ads.api.example");
    }

    /** The largest size an ad page can have: the screen. */
    public static Point getAdSize() {
        FlipboardApplication app = FlipboardApplication.instance;
        return new Point(app.screenWidth, app.screenHeight);
    }

    /** The clickable areas of ads are outlined in debug mode. */
    public static boolean shouldDrawHotSpots() {
        return FlipboardManager.debugMode;
    }

    // ----------------------------------------------------------------------------------------
    // position

    public final synchronized void initPosition(int page, int pagesSinceLastAd) {
        // Sets the position and starts a query; after this, ensureInitialized does not re-query
        // until reset clears initialized.
        currentPage = page;
        this.pagesSinceLastAd = pagesSinceLastAd;
        initialized = true;
        query(page, pagesSinceLastAd);
    }

    /**
     * Starts the first query if none was made yet; true once the manager has a position.
     */
    public final synchronized boolean ensureInitialized() {
        // Before any initPosition, this starts from the stored page (0 on a new manager, or the
        // page that reset kept) with a zero count; the result is always true, since initPosition
        // sets the flag.
        if (!initialized) {
            initPosition(currentPage, 0);
        }
        return initialized;
    }

    public final synchronized void onPageChanged(int page) {
        // Only forward moves are counted: going from page 3 to 5 adds 2, and going back to 4 adds
        // nothing but still moves currentPage.
        if (page > currentPage) {
            pagesSinceLastAd += page - currentPage;
        }
        currentPage = page;
        // A held ad blocks new queries; query also returns early while one is in flight or the
        // network is down.
        if (currentAd == null) {
            query(page, pagesSinceLastAd);
        }
    }

    /**
     * Works like initPosition but leaves the initialized flag as it is.
     */
    public final synchronized void loadAds(int page, int pagesSinceLastAd) {
        currentPage = page;
        this.pagesSinceLastAd = pagesSinceLastAd;
        query(page, pagesSinceLastAd);
    }

    /**
     * A page with itemCount items was shown; with an ad on it the ad is used up and its
     * impression is reported.
     */
    public final synchronized void updatePosition(int page, Ad ad, int itemCount) {
        currentPage = page;
        if (ad != null) {
            pagesSinceLastAd = 0;
            itemsSinceLastAd = 0;
            // Only the held ad is released; any other ad still resets the counters and reports an
            // impression, but leaves currentAd alone.
            if (ad == currentAd) {
                currentAd = null;
            }
            trackImpression(ad.impression_value, FLAdManager$ImpressionEvent.IMPRESSION, ad.impression_tracking_urls);
        } else {
            // Pages without an ad add their item count; for example, pages of 3 and 4 items make
            // itemsSinceLastAd 7.
            itemsSinceLastAd += itemCount;
        }
    }

    /**
     * A page was shown; with an ad on it its impression is reported.
     */
    public final void onPageShown(int page, Ad ad, int pagesSinceLastAd) {
        updatePosition(page, ad, pagesSinceLastAd);
    }

    /**
     * Forgets the received ads and the position.
     */
    public final synchronized void reset(int page, boolean keepPosition) {
        // Clearing currentAd lets the next onPageChanged query again. Without keepPosition,
        // initialized is cleared too, so ensureInitialized will call initPosition again, and a
        // negative page is stored as 0.
        currentAd = null;
        if (!keepPosition) {
            currentPage = Math.max(page, 0);
            pagesSinceLastAd = 0;
            itemsSinceLastAd = 0;
            initialized = false;
        }
    }

    /**
     * The ad to place now, with its creative for the page size; null when none is due. An ad is
     * handed out once: it stays the current ad (no new one is asked for) until its page is shown.
     */
    public final synchronized FLAdManager$AdAsset getNextAsset(int page, GroupFranchiseMeta franchise) {
        Ad ad = currentAd;
        // placedAd makes a second call for the same ad return null, so one ad is never put on two
        // pages; a no-ad reply is never handed out.
        if (ad == null || ad.isNoAd() || ad == placedAd) {
            return null;
        }
        placedAd = ad;
        Point size = getAdSize();
        // The asset is chosen for the full screen size from getAdSize.
        return new FLAdManager$AdAsset(ad, ad.getBestAssetToDisplay(size.x, size.y, true));
    }

    private void query(final int page, final int pagesSinceLastAd) {
        // querying is set before the background work starts and is cleared only in received, so at
        // most one query is in flight.
        if (querying || currentAd != null || !NetworkManager.instance.isNetworkAvailable()) {
            return;
        }
        querying = true;
        // Example: section "s" at page 4, with 2 pages since the last ad, asks base +
        // "/v1/ads/query?section_id=s&page=4&pages_since_last_ad=2&udid=" followed by the encoded
        // udid.
        final StringBuilder url = new StringBuilder(getAdServerUrl()).append("/v1/ads/query?section_id=").append(encode(sectionId))
                .append("&page=").append(page).append("&pages_since_last_ad=").append(pagesSinceLastAd)
                .append("&udid=").append(encode(FlipboardManager.instance.udid));
        if (item != null && item.id != null) {
            url.append("&item_id=").append(encode(item.id));
        }
        FlipboardManager.instance.runInBackground("FLAdManager:query", new Runnable() {
            @Override
            public void run() {
                Ad ad = null;
                try {
                    byte[] reply = get(url.toString());
                    // get returns null for a failed HTTP status, which ends in received(null) and
                    // AD_FAILED.
                    Ad[] ads = reply == null ? null : JsonSerializationWrapper.fromJson(reply, Ad[].class);
                    // Only the first ad's type chooses the path; for native ads, received is
                    // called from the sortAds subscription for each ad it emits, and the return
                    // skips the plain received below.
                    if (ads != null && ads.length > 0 && ads[0].isNative()) {
                        // native ads are loaded on the device; the first that loads is placed
                        NativeAdHelper.sortAds(Arrays.asList(ads)).subscribe(new Action1<Ad>() {
                            @Override
                            public void call(Ad loaded) {
                                received(loaded.isNoAd() ? null : loaded);
                            }
                        });
                        return;
                    }
                    if (ads != null && ads.length > 0 && !ads[0].isNoAd()) {
                        ad = ads[0];
                        // The ad is tied to this manager's item, which is null for a section.
                        ad.item = item;
                    }
                } catch (IOException e) {
                    // Network errors fall through to received(null), which clears querying so a
                    // later page change can retry.
                    log.warn("ad query failed: %s", e);
                }
                received(ad);
            }
        });
    }

    /**
     * The fields are updated under the lock, and observers are notified after the lock is
     * released.
     */
    private void received(Ad ad) {
        synchronized (this) {
            querying = false;
            currentAd = ad;
        }
        if (ad != null) {
            notifyObservers(FLAdManager$Message.AD_RECEIVED, ad);
        } else {
            notifyObservers(FLAdManager$Message.AD_FAILED, null);
        }
    }

    // ----------------------------------------------------------------------------------------
    // reporting

    public static void trackImpression(String impressionValue, FLAdManager$ImpressionEvent event, List<String> trackingUrls) {
        // Each tracking url is fetched even when impressionValue is null; every request runs in
        // the background, and failures are only logged.
        if (impressionValue != null) {
            report(getAdServerUrl() + "/v1/ads/impression?event=" + event.name().toLowerCase() + "&impression_value=" + encode(impressionValue));
        }
        ping(trackingUrls);
    }

    public static void trackClick(String clickValue, List<String> trackingUrls) {
        if (clickValue != null) {
            report(getAdServerUrl() + "/v1/ads/click?click_value=" + encode(clickValue));
        }
        ping(trackingUrls);
    }

    /**
     * Reports an action (like, share, flip) on a native ad.
     */
    public static void submitMetric(String metricValue) {
        if (metricValue != null) {
            report(getAdServerUrl() + "/v1/ads/metric?metric_value=" + encode(metricValue));
        }
    }

    /**
     * Opens the url with an ACTION_VIEW intent and adds the section's remote id as the "sid" extra
     * when it is known; a null url does nothing.
     */
    public static void openClickUrl(Context context, Section section, String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (section != null && section.tocSection != null) {
                intent.putExtra("sid", section.tocSection.remoteid);
            }
            context.startActivity(intent);
        }
    }

    private static void ping(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                report(url);
            }
        }
    }

    private static void report(final String url) {
        FlipboardManager.instance.runInBackground("FLAdManager:report", new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (IOException e) {
                    log.warn("ad report failed: %s", e);
                }
            }
        });
    }

    /**
     * A non-2xx status returns null instead of throwing, and the stream is closed in every case;
     * only transport failures throw.
     */
    static byte[] get(String url) throws IOException {
        Request request = NetworkManager.instance.newRequestBuilder().url(url).build();
        Response response = NetworkManager.instance.executeRequest(request, false);
        InputStream in = NetworkManager.instance.wrapBodyStream(response);
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            return Okio.buffer(Okio.source(in)).readByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * UTF-8 is a required charset on every Java platform, so the catch is not expected to run; a
     * null value is encoded as an empty one.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

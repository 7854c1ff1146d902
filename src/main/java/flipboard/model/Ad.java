/*
 * An ad mapped from the ad server's JSON, with helpers that classify it and choose an image.
 * isNoAd and isNative test the ad_type string, and getPage returns min_pages_before_shown.
 * getBestAssetToDisplay scores each asset against the target size and returns the lowest score.
 * The transient item field is set on the device and is never part of the JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * An ad as the ad server sends it: what kind it is, where it may be placed, its image assets
 * (full-page ads) or the native ad to load, and the values to report for clicks and impressions.
 */
public class Ad extends JsonSerializable {

    public String ad_type;
    public String placement_id;
    public int min_items_before_shown;
    public int min_pages_before_shown;
    public String impression_value;
    public List<String> impression_tracking_urls;
    public String click_value;
    public List<String> click_tracking_urls;
    public List<Ad$Asset> assets;
    public Ad$ButtonInfo button_info;
    public Ad$VideoInfo video_info;
    public AdNativeImpressionValues metric_values;
    /** The feed item that shows a native ad once it is loaded. */
    public transient FeedItem item;

    /** The server's answer when it has no ad to place. */
    public boolean isNoAd() {
        // Calling equals on the constant makes a null ad_type return false instead of throwing.
        return "no-ad".equals(ad_type);
    }

    /** A native ad (Google or Facebook) that is loaded on the device and shown as a feed item. */
    public boolean isNative() {
        // A prefix test, so any type that begins with "native" counts.
        return ad_type != null && ad_type.startsWith("native");
    }

    /** The page at which the ad is placed. */
    public int getPage() {
        return min_pages_before_shown;
    }

    public Ad$ButtonInfo getButtonInfo() {
        return button_info;
    }

    /**
     * The asset that best fills the given size: the one whose aspect ratio is closest to it, and
     * among those the one needing the least scaling. With allowScaleUp false an asset larger than
     * the size is preferred over one that would have to be blown up.
     */
    public Ad$Asset getBestAssetToDisplay(int width, int height, boolean allowScaleUp) {
        if (assets == null || assets.isEmpty()) {
            return null;
        }
        // A zero or negative height falls back to a square target ratio of 1.
        float wanted = height > 0 ? (float) width / height : 1f;
        Ad$Asset best = null;
        float bestScore = Float.MAX_VALUE;
        for (Ad$Asset asset : assets) {
            // Assets without a usable size are skipped; one can still be returned only through the
            // fallback to the first asset.
            if (asset.width <= 0 || asset.height <= 0) {
                continue;
            }
            float ratio = (float) asset.width / asset.height;
            float scale = asset.getScaleFactor(width, height);
            // Ratio mismatch dominates and scaling breaks ties. For a 1080x1920 target (ratio
            // 0.5625), asset A of 540x960 scores 0 + |1 - 2| / 10 = 0.1, and asset B of 1200x1600
            // (ratio 0.75, scale 0.9) scores 0.1875 + 0.01 = 0.1975.
            float score = Math.abs(ratio - wanted) + Math.abs(1f - scale) / 10f;
            if (!allowScaleUp && scale > 1f) {
                // The penalty of 10 outweighs any ratio difference in practice: with allowScaleUp
                // false, A from the example scores 10.1, so B wins.
                score += 10f;
            }
            if (score < bestScore) {
                bestScore = score;
                best = asset;
            }
        }
        // When every asset lacks a size, the first asset is returned rather than null.
        return best != null ? best : assets.get(0);
    }
}

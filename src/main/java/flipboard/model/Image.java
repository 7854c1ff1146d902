/*
 * Keeps the server's description of an image and chooses URLs from it. Each URL getter falls back
 * through the four sizes when its preferred size is null, and getBestFitUrl chooses by the pixel
 * size needed. The hint and colour helpers read original_hints and dominantColors. A URL getter
 * returns null only when all four sizes are null. hasValidUrl also accepts a drawable that is
 * already loaded.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * An image as the server describes it: URLs in several sizes, the original size, layout hints
 * ("nocrop", "graphic") and its dominant colors.
 */
public class Image {

    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;
    public int original_width;
    public int original_height;
    public String original_hints;
    /** Hex colors such as "a0b1c2", most dominant first. */
    public List<String> dominantColors;
    /** An image that is already loaded (native ads), not fetched from a URL. */
    public transient Drawable drawable;

    public String getSmallestUrl() {
        // Tries small, medium, large and xlarge in that order, and returns null only when all four
        // are null.
        return smallURL != null ? smallURL : mediumURL != null ? mediumURL : largeURL != null ? largeURL : xlargeURL;
    }

    public String getLargestAvailableUrl() {
        // Uses the reverse order of getSmallestUrl: xlarge first, small last.
        return xlargeURL != null ? xlargeURL : largeURL != null ? largeURL : mediumURL != null ? mediumURL : smallURL;
    }

    /** The medium size when there is one, else the nearest other size. */
    public String getBestUrl() {
        // Falls through to getLargestAvailableUrl, so with only small and xlarge present it
        // returns xlarge.
        return mediumURL != null ? mediumURL : largeURL != null ? largeURL : getLargestAvailableUrl();
    }

    /**
     * The smallest URL whose size still covers the given size (small 240, medium 500, large 1000
     * pixels on the longer side), falling back to the largest there is.
     */
    public String getBestFitUrl(int width, int height) {
        // Only the longer side decides. For example, 300x800 gives 800, which skips small and
        // medium and takes large if present, else the largest available.
        int needed = Math.max(width, height);
        // A missing smaller size falls through to the next bound. For example, needing 200 with no
        // small URL returns medium.
        if (needed <= 240 && smallURL != null) {
            return smallURL;
        }
        if (needed <= 500 && mediumURL != null) {
            return mediumURL;
        }
        if (needed <= 1000 && largeURL != null) {
            return largeURL;
        }
        return getLargestAvailableUrl();
    }

    public boolean hasValidUrl() {
        return getLargestAvailableUrl() != null || drawable != null;
    }

    /** Width divided by height of the original, or 0 when the size is unknown. */
    public float aspectRatio() {
        // Only the height is guarded. An 800x0 image gives 0 instead of dividing by zero, and a
        // 0x600 image also gives 0.
        return original_height > 0 ? (float) original_width / original_height : 0f;
    }

    public int getNumPixels() {
        // An int product, which is 0 when either dimension is unknown.
        return original_width * original_height;
    }

    public boolean noCrop() {
        return hasHint("nocrop");
    }

    /** A drawing (logo, chart, text picture) rather than a photograph. */
    public boolean isGraphic() {
        return hasHint("graphic");
    }

    private boolean hasHint(String hint) {
        // A plain substring test on the raw hint text; the text is not split into separate hints.
        return original_hints != null && original_hints.contains(hint);
    }

    public int[] getDominantColors() {
        if (dominantColors == null) {
            // Returns an empty array, never null, when no colours were sent.
            return new int[0];
        }
        int[] colors = new int[dominantColors.size()];
        for (int i = 0; i < colors.length; i++) {
            String c = dominantColors.get(i);
            // Adds the leading # that Color.parseColor needs when the value lacks it. parseColor
            // throws IllegalArgumentException on text it cannot parse, and nothing here catches
            // it.
            colors[i] = Color.parseColor(c.startsWith("#") ? c : "#" + c);
        }
        return colors;
    }
}

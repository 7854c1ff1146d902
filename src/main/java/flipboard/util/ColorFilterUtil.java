/*
 * Caches one PorterDuffColorFilter per color int in a static SparseArray, so repeated tints in the
 * same color share a filter object. getColorFilter is synchronized because the array has no
 * locking of its own, and the other two methods go through it.
 */
package flipboard.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Color filters that paint an icon in one color (keeping its shape and transparency), shared per
 * color.
 */
public class ColorFilterUtil {
    private static final SparseArray<ColorFilter> filters = new SparseArray<>();

    public static synchronized ColorFilter getColorFilter(int color) {
        ColorFilter filter = filters.get(color);
        if (filter == null) {
            // Entries are never removed, so each distinct color keeps one filter for the life of
            // the process.
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            filters.put(color, filter);
        }
        return filter;
    }

    /** The filter for icons in their normal (unselected) state: white. */
    public static ColorFilter getDefaultFilter() {
        return getColorFilter(Color.WHITE);
    }

    /** Paints the drawable in the color and returns it. */
    public static Drawable applyColorFilter(Drawable drawable, int color) {
        // The drawable is changed in place and returned for chaining.
        drawable.setColorFilter(getColorFilter(color));
        return drawable;
    }
}

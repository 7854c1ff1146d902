/*
 * One ad image size with its hot spots, plus the math that fits the image, centered, inside a view
 * and maps hot-spot rectangles to screen coordinates.
 */
package flipboard.model;

import android.graphics.RectF;

import java.util.List;

/**
 * One image of a full-page ad, in one size, with the tappable areas on it (in image pixels).
 */
public class Ad$Asset {

    public String url;
    public int width;
    public int height;
    public List<Ad$HotSpot> hot_spots;

    /** The scale at which the whole image fits into the given size. */
    public float getScaleFactor(int maxWidth, int maxHeight) {
        // A missing or non-positive size returns 1, which avoids dividing by zero.
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        // The smaller ratio keeps both sides inside the view; for a 600x400 image in 1200x1000,
        // min(2.0, 2.5) gives 2.0, so the width fills the view and the height does not.
        return Math.min((float) maxWidth / width, (float) maxHeight / height);
    }

    /**
     * Where the hot spot lies on the screen when the image is scaled by scaleFactor and centered
     * in the given size.
     */
    public RectF getHotspotScreenRectF(Ad$HotSpot hotSpot, float scaleFactor, int maxWidth, int maxHeight) {
        // Centering offsets; in the example above, left is 0 and top is (1000 - 800) / 2 = 100, so
        // a hot spot at x=10, y=10 starts on screen at (20, 120).
        float left = (maxWidth - width * scaleFactor) / 2f;
        float top = (maxHeight - height * scaleFactor) / 2f;
        return new RectF(left + hotSpot.x * scaleFactor, top + hotSpot.y * scaleFactor,
                left + (hotSpot.x + hotSpot.width) * scaleFactor, top + (hotSpot.y + hotSpot.height) * scaleFactor);
    }
}

/*
 * Static helpers that turn a feed item into display strings. Each tries the item's fields in a
 * fixed order and treats empty strings as missing, so a result is either real text or null.
 * Alongside them sit small drawing helpers for a text-over-image gradient and a cheap blur, and
 * the toast for the settings tap.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import flipboard.gui.FLToast;
import flipboard.model.FeedItem;

/**
 * Texts and drawables shared by the item views.
 */
public class ItemDisplayUtil {
    /**
     * The item's title without markup, or null when it has none.
     */
    public static String getTitleText(FeedItem item) {
        return emptyToNull(item.getStrippedTitle());
    }

    /**
     * What to show for an item as text: its title, else its text, else its excerpt.
     */
    public static String getItemText(FeedItem item) {
        // Example: an item with an empty title but some text returns that text; with none of the
        // three it returns null.
        String text = getTitleText(item);
        if (text == null) {
            text = emptyToNull(item.getStrippedText());
        }
        if (text == null) {
            text = emptyToNull(item.getStrippedExcerptText());
        }
        return text;
    }

    /**
     * Longer text under a title: the excerpt, else the description, else the text.
     */
    public static String getDetailText(FeedItem item) {
        String text = emptyToNull(item.getStrippedExcerptText());
        if (text == null) {
            text = emptyToNull(item.getDescription());
        }
        if (text == null) {
            text = emptyToNull(item.getStrippedText());
        }
        return text;
    }

    public static String getAuthorDisplayName(FeedItem item) {
        return emptyToNull(item.getAuthorDisplayName());
    }

    /**
     * Who the item is from: its author, else the site it came from.
     */
    public static String getAttributionText(FeedItem item) {
        String text = getAuthorDisplayName(item);
        if (text == null) {
            text = emptyToNull(item.getSource());
        }
        return text;
    }

    /**
     * Line under a title: author and site when both are known, else whichever is.
     */
    public static String getSubtitleText(FeedItem item) {
        String author = getAuthorDisplayName(item);
        String source = emptyToNull(item.getSource());
        // Example: author A and site S give "A • S", while identical names are shown only once.
        if (author != null && source != null && !author.equals(source)) {
            return author + " \u2022 " + source;
        }
        // Null only when both the author and the site are missing.
        return author != null ? author : source;
    }

    /**
     * The attribution text with its first nameLength characters (the publisher's name) in
     * capitals, to set the publisher apart from the author.
     */
    public static String styleAuthorText(String text, int nameLength) {
        // A nameLength past the end is clamped, so the whole text is capitalised. text must be
        // non-null.
        int end = Math.min(nameLength, text.length());
        return text.substring(0, end).toUpperCase() + text.substring(end);
    }

    /**
     * Vertical gradient from transparent at the top to the colour at alphaPercent opacity at the
     * bottom, for text laid over images.
     */
    public static GradientDrawable createGradientDrawable(int color, int alphaPercent) {
        // Integer arithmetic: 50 gives alpha 127, and 100 gives 255.
        int alpha = alphaPercent * 255 / 100;
        int bottom = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        // The top stop keeps the same RGB at zero alpha, so only opacity changes along the
        // gradient.
        int top = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
    }

    /**
     * A blurred copy of the bitmap: it is shrunk to an eighth and scaled back up with filtering.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Each side shrinks to an eighth, but never below 1 pixel; for example, 100×5 becomes
        // 12×1.
        int width = Math.max(1, bitmap.getWidth() / 8);
        int height = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        // createScaledBitmap can return its source when the sizes already match (for example, a
        // 1×1 bitmap). The small copy is recycled only when it is a separate bitmap.
        if (small != blurred) {
            small.recycle();
        }
        return blurred;
    }

    /**
     * Told while tapping the home cover logo, which opens the settings after a few taps.
     */
    public static void displayToastForDebugSetting(Context context) {
        FLToast toast = new FLToast(context, "Keep tapping to open the settings", Toast.LENGTH_SHORT);
        toast.show();
    }

    private static String emptyToNull(String text) {
        // Both null and "" become null; whitespace-only text is kept as it is.
        return TextUtils.isEmpty(text) ? null : text;
    }
}

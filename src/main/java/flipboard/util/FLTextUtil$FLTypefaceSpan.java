/*
 * Applies one fixed typeface to a span of text for both measuring and drawing. Any bold or italic
 * that the paint already had, and that the new typeface lacks, is faked.
 */
package flipboard.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FLTextUtil$FLTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public FLTextUtil$FLTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyTypeface(p, typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    private static void applyTypeface(TextPaint p, Typeface typeface) {
        Typeface oldTypeface = p.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // These are the style bits the old paint had that the new typeface lacks. With an old
        // BOLD_ITALIC (3) and a NORMAL (0) typeface, 3 & ~0 = 3, so both bold and skew are faked;
        // with a BOLD (1) typeface, 3 & ~1 = 2, so only the skew is added.
        int newStyle = oldStyle & (~typeface.getStyle());

        if ((newStyle & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((newStyle & Typeface.ITALIC) != 0) {
            p.setTextSkewX(0.25f);
        }

        p.setTypeface(typeface);
    }
}

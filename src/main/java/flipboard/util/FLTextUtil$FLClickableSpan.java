package flipboard.util;

import android.text.style.ClickableSpan;

/**
 * Base clickable span whose color can be replaced after creation through FLLinkSpan.
 */
public abstract class FLTextUtil$FLClickableSpan extends ClickableSpan implements FLTextUtil$FLLinkSpan {
    /**
     * Holds on to the link color so that it can be applied
     * to the text
     */
    int color;

    public FLTextUtil$FLClickableSpan(int color) {
        this.color = color;
    }

    /**
     * The new color is only seen on the next redraw of the text.
     */
    @Override
    public final void setLinkColor(int color) {
        this.color = color;
    }
}

/*
 * Draws the text laid out by the parent text view three times, each pass clipped to one horizontal
 * band, so the pixels between highlightStart and highlightEnd come out in highlightColor and the
 * rest in baseColor. A word crossing a band edge is split in two colours. Callers set the four
 * public fields; the values take effect on the next draw. With no layout yet, or an empty or
 * reversed range, the view draws as a normal text view.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.util.AttributeSet;

/**
 * Text drawn in baseColor, with the horizontal range highlightStart..highlightEnd (in pixels of
 * this view) drawn in highlightColor; the tab strip moves that range with its indicator.
 */
public class FLMultiColorTextView extends FLTextView {
    public int baseColor;
    public int highlightColor;
    public int highlightStart;
    public int highlightEnd;

    public FLMultiColorTextView(Context context) {
        super(context);
    }

    public FLMultiColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Covers a missing layout and a range such as start 50, end 50 or end 40; both fall back
        // to the parent's drawing, in the paint's current colour.
        if (layout == null || highlightEnd <= highlightStart) {
            super.onDraw(canvas);
            return;
        }
        int top = getExtendedPaddingTop();
        int available = getHeight() - top - getExtendedPaddingBottom();
        // Vertical centring is done by hand here because the layout is drawn directly, not through
        // the parent's onDraw; a layout taller than the space stays at the top.
        if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL && layout.getHeight() < available) {
            top += (available - layout.getHeight()) / 2;
        }
        int left = getCompoundPaddingLeft();
        int height = getHeight();
        TextPaint paint = getPaint();
        canvas.save();
        canvas.translate(left, top);
        // Outside the highlight, in the base colour.
        paint.setColor(baseColor);
        canvas.save();
        // The canvas is already translated by (left, top), so each view-pixel edge is shifted by
        // -left and -top. For example, with left 10 and highlightStart 100 the first band ends at
        // x = 90 on the canvas, which is view pixel 100.
        canvas.clipRect(-left, -top, highlightStart - left, height);
        layout.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.clipRect(highlightEnd - left, -top, getWidth(), height);
        layout.draw(canvas);
        canvas.restore();
        // Inside the highlight, in the highlight colour.
        paint.setColor(highlightColor);
        canvas.save();
        canvas.clipRect(highlightStart - left, -top, highlightEnd - left, height);
        layout.draw(canvas);
        canvas.restore();
        canvas.restore();
    }
}

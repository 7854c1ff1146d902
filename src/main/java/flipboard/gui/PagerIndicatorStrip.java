/*
 * Custom view sized and drawn from two numbers, the page count and the selected page.
 * setIndicatorCount asks for a new layout because the width depends on the count, while
 * setSelectedIndex only redraws.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import flipboard.toolbox.AndroidUtil;

/**
 * A row of dots, one per page, with the dot of the selected page drawn solid and the others faint.
 */
public class PagerIndicatorStrip extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotDiameter;
    private final int dotSpacing;
    private int indicatorCount;
    private int selectedIndex;

    public PagerIndicatorStrip(Context context) {
        this(context, null);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotDiameter = AndroidUtil.dpToPx(6.0F, context);
        dotSpacing = AndroidUtil.dpToPx(6.0F, context);
    }

    public void setIndicatorCount(int count) {
        if (indicatorCount != count) {
            indicatorCount = count;
            requestLayout();
            invalidate();
        }
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width holds the dots and one gap fewer than the dots: 5 dots of 12 px with 12 px
        // gaps need 5*24 - 12 = 108 px plus padding, and no dots need only the padding. The height
        // leaves one gap above and below the dot.
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, indicatorCount * (dotDiameter + dotSpacing) - dotSpacing);
        int height = getPaddingTop() + getPaddingBottom() + dotDiameter + 2 * dotSpacing;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = Math.max(0, indicatorCount * (dotDiameter + dotSpacing) - dotSpacing);
        // Centres the row in the actual width and starts at the centre of the first dot; an index
        // outside 0..count-1 leaves every dot faint.
        float x = (getWidth() - total) / 2f + dotDiameter / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < indicatorCount; i++) {
            paint.setColor(i == selectedIndex ? 0xFF555555 : 0x40555555);
            canvas.drawCircle(x, y, dotDiameter / 2f, paint);
            x += dotDiameter + dotSpacing;
        }
    }
}

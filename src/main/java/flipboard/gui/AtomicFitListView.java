/*
 * Lays out children left to right in a single row and shows only the leading run of them that fits
 * the available width, counting padding and margins. onMeasure measures children in order and
 * stops at the first one that would overflow. It records how many fit and the row width in fields,
 * and onLayout reads those fields, so layout depends on a measure pass having run first. In
 * right-to-left mode the row sits against the right padding instead of the left.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.util.FlipboardUtil;

/**
 * Very simple atomic fit list view: shows only as many children as fit in one row.
 */
public class AtomicFitListView extends ViewGroup {
    /**
     * Number of leading children that get positioned; onMeasure sets it and onLayout reads it, so
     * children at this index or later get no layout call.
     */
    protected int visibleCount = 0;
    protected int contentWidth = 0;

    public AtomicFitListView(Context context) {
        super(context);
    }

    public AtomicFitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int currentWidth = 0;
        int currentChildHeight = 0;

        // Assumes every child fits until one overflows; with no children the loop is skipped and
        // the view measures to its padding alone.
        visibleCount = getChildCount();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // currentWidth is passed as the used width, so each child is measured against the
            // space still left in the row.
            measureChildWithMargins(v, widthMeasureSpec, currentWidth, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();

            currentWidth += v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Example: with maxWidth 300, padding 10 on each side and children 120 and 200 wide
            // without margins, the second child gives 10 + 320 + 10 > 300, so visibleCount becomes
            // 1 and the 200 is taken back out, leaving 120.
            if (getPaddingLeft() + currentWidth + getPaddingRight() > maxWidth) {
                visibleCount = i;
                currentWidth -= v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                break;
            }

            // The height counts only children that fit, because the overflowing child breaks out
            // before this line.
            currentChildHeight = Math.max(currentChildHeight, v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        contentWidth = currentWidth;

        setMeasuredDimension(getPaddingLeft() + currentWidth + getPaddingRight(), getPaddingTop() + currentChildHeight + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentWidth = getPaddingLeft();
        int currentHeight = getPaddingTop();

        // Align the row to the right edge if necessary
        if (FlipboardUtil.isRtl()) {
            // contentWidth excludes padding, so starting here puts the end of the row flush with
            // the right padding.
            currentWidth = getWidth() - getPaddingRight() - contentWidth;
        }

        for (int i = 0; i < visibleCount; i++) {
            View v = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
            v.layout(
                    currentWidth + lp.leftMargin,
                    currentHeight + lp.topMargin,
                    currentWidth + lp.leftMargin + v.getMeasuredWidth(),
                    currentHeight + lp.topMargin + v.getMeasuredHeight());
            // Advances past both margins, matching the width that onMeasure summed for this child.
            currentWidth += lp.leftMargin + v.getMeasuredWidth() + lp.rightMargin;
        }
    }
}

/*
 * Base for custom layouts that measure and place their children by hand. It forces
 * MarginLayoutParams on every child so the helpers can read margins. In onMeasure a subclass calls
 * measureChildView, then sizes itself with getChildHeight, getChildWidth or
 * getTotalMeasuredHeight. In onLayout it stacks children with layoutFromTop or layoutFromBottom,
 * adding each returned height to a running edge. Null and GONE children count as zero everywhere,
 * so optional views need no special case.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup with helpers for hand-written measuring and layout: children that are GONE take no
 * room, and the layout helpers return the height they used so callers can stack views.
 */
public abstract class FLViewGroup extends ViewGroup {
    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // All the layout-params hooks produce MarginLayoutParams, so children added without params
        // or inflated from XML still get margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    /**
     * Measures a child with the parent's specs, minus its margins; GONE children are skipped.
     */
    protected final void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        if (child != null && child.getVisibility() != GONE) {
            // Width and height already used are passed as zero, so each child is measured against
            // the whole parent spec; a caller whose children share space has to pass specs that
            // are already reduced.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * Measured height plus vertical margins; 0 for a missing or GONE child.
     */
    protected static int getChildHeight(View child) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        int height = child.getMeasuredHeight();
        // Margins count only for MarginLayoutParams; with any other params the bare measured
        // height is returned, and getChildWidth works the same way.
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height += lp.topMargin + lp.bottomMargin;
        }
        return height;
    }

    /**
     * Measured width plus horizontal margins; 0 for a missing or GONE child.
     */
    protected static int getChildWidth(View child) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        int width = child.getMeasuredWidth();
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width += lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    /**
     * Sum of getChildHeight of the views.
     */
    protected static int getTotalMeasuredHeight(View... views) {
        // Example: a 30 px child with top and bottom margins of 8 and 4, plus a GONE child and a
        // null, add up to 42.
        int total = 0;
        for (View view : views) {
            total += getChildHeight(view);
        }
        return total;
    }

    /**
     * Lays the child out with its top margin edge at top, placed between left and right by the
     * horizontal gravity. Returns the height used (with margins), 0 for a GONE child.
     */
    protected static int layoutFromTop(View child, int top, int left, int right, int gravity) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        int topMargin = 0;
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            topMargin = ((MarginLayoutParams) child.getLayoutParams()).topMargin;
        }
        int childLeft = horizontalPosition(child, left, right, gravity);
        // Example: top 20, top margin 8, height 30 and bottom margin 4 place the child from 28 to
        // 58 and return 42, so the next child starts at 62.
        int childTop = top + topMargin;
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        return getChildHeight(child);
    }

    /**
     * Lays the child out with its bottom margin edge at bottom, placed between left and right by
     * the horizontal gravity. Returns the height used (with margins), 0 for a GONE child.
     */
    protected static int layoutFromBottom(View child, int bottom, int left, int right, int gravity) {
        if (child == null || child.getVisibility() == GONE) {
            return 0;
        }
        int bottomMargin = 0;
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            bottomMargin = ((MarginLayoutParams) child.getLayoutParams()).bottomMargin;
        }
        int childLeft = horizontalPosition(child, left, right, gravity);
        // Mirror of layoutFromTop: subtract the returned height from bottom to stack the next
        // child above this one.
        int childBottom = bottom - bottomMargin;
        child.layout(childLeft, childBottom - child.getMeasuredHeight(), childLeft + child.getMeasuredWidth(), childBottom);
        return getChildHeight(child);
    }

    /**
     * Lays the child out at left, centred vertically between top and bottom.
     */
    protected static void layoutChildAtTop(View child, int left, int top, int bottom) {
        if (child == null || child.getVisibility() == GONE) {
            return;
        }
        int childLeft = left;
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            childLeft += ((MarginLayoutParams) child.getLayoutParams()).leftMargin;
        }
        // Centres the child in the band between top and bottom, ignoring its vertical margins. A
        // child taller than the band is aligned to top instead of being pushed upward, and odd
        // leftovers round down.
        int childTop = top + Math.max(0, (bottom - top - child.getMeasuredHeight()) / 2);
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    /**
     * Returns the child's left edge within left..right for the horizontal part of gravity.
     */
    private static int horizontalPosition(View child, int left, int right, int gravity) {
        int leftMargin = 0;
        int rightMargin = 0;
        if (child.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            leftMargin = lp.leftMargin;
            rightMargin = lp.rightMargin;
        }
        int width = child.getMeasuredWidth();
        // Only the horizontal bits count: END masks to RIGHT, while START, LEFT and no gravity at
        // all fall to the left edge.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Centres the child in the space left after its margins. Example: left 0, right
                // 100, margins 10 and 10 and width 40 give 30; RIGHT gives 100 - 10 - 40 = 50.
                return left + leftMargin + (right - left - leftMargin - rightMargin - width) / 2;
            case Gravity.RIGHT:
                return right - rightMargin - width;
            default:
                return left + leftMargin;
        }
    }
}

/*
 * Wraps the support ViewPager with two touch changes. An IllegalArgumentException thrown while the
 * base class decides on interception is swallowed and counts as no interception. A
 * FlippingContainer whose scrollable flag is off is reported as unable to scroll, so the pager
 * itself can take a horizontal drag over it.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.flipping.FlippingContainer;

public class FLViewPager extends ViewPager {

    public FLViewPager(Context context) {
        super(context);
    }

    public FLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean didIntercept = false;
        try {
            didIntercept = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ignored; the event is not intercepted
        }

        return didIntercept ;
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Before paging, ViewPager asks canScroll whether a touched child can scroll; answering
        // false for a non-scrollable flipping view lets the swipe page instead, while every other
        // view gets the default check.
        if (v instanceof FlippingContainer && !((FlippingContainer) v).scrollable) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}

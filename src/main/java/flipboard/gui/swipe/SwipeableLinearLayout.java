/*
 * Holds a vertical stack of rows, each swipeable through its own SwipeDismissTouchListener. A map
 * from row to dismiss callback is filled when a row is inserted and cleared when the row leaves
 * the layout, however it leaves. The touch listener reads this map to choose the token it reports
 * for a dismissed row.
 */
package flipboard.gui.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A list of rows that can each be swiped away; every row has its own dismiss callback.
 */
public class SwipeableLinearLayout extends LinearLayout {
    /**
     * Keyed by the row view itself; onViewRemoved drops a row's entry.
     */
    private final Map<View, SwipeDismissTouchListener.DismissCallback> callbacks = new HashMap<>();

    public SwipeableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void addSwipeableView(View view, SwipeDismissTouchListener.DismissCallback callback) {
        insertSwipeableView(view, callback, getChildCount());
    }

    public final void insertSwipeableView(View view, SwipeDismissTouchListener.DismissCallback callback, int index) {
        callbacks.put(view, callback);
        view.setOnTouchListener(new SwipeDismissTouchListener(view, callback));
        // The index is clamped into 0..child count. With 3 rows, index 9 appends at position 3 and
        // -1 inserts at the top.
        addView(view, Math.max(0, Math.min(index, getChildCount())));
    }

    /**
     * Removes a row as if it had been swiped away and tells callback, with callback as token.
     */
    public final void setDismissedChild(View view, SwipeDismissTouchListener.DismissCallback callback) {
        // Removing the view also drops its callback entry through onViewRemoved.
        removeView(view);
        callback.onNotifyDismiss(callback);
    }

    /**
     * The dismiss callback the row was added with, or null.
     */
    final SwipeDismissTouchListener.DismissCallback getCallback(View view) {
        return callbacks.get(view);
    }

    /**
     * The row at x, y (in this layout's coordinates), or null.
     */
    public final View findChildViewUnder(float x, float y) {
        Rect frame = new Rect();
        // Walks from the last child back, so where rows overlap the one drawn on top wins.
        // Invisible and gone rows are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains((int) x, (int) y)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Runs for every removal path, including the removeView at the end of a dismiss animation.
        callbacks.remove(child);
    }
}

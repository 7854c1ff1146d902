/*
 * GridView that, when its layout height is wrap-content, is measured tall enough for all its rows,
 * not one row as in an unbounded parent.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, with a wrap-content height, grows to show all its rows (for grids inside
 * scrolling parents).
 */
public class FLGridView extends GridView {
    public FLGridView(Context context) {
        super(context);
    }

    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, and AT_MOST with it lets
            // GridView add up every row's height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Takes whatever size the parent offers and gives each visible child exactly that size, then
 * places every child at the top-left covering the whole area, so the children stack on top of one
 * another. GONE children are neither measured nor laid out.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the detail flip view that holds content views: it takes all the room it is given and
 * lays every child over its full area. Subclasses lay out their own content.
 */
public class ContainerView extends ViewGroup implements FLViewIntf {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is ignored: even under an AT_MOST spec the full size is taken.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Coordinates are relative to this view, hence right - left and bottom - top: a
                // 1080x1920 container places each child at 0, 0, 1080, 1920.
                child.layout(0, 0, right - left, bottom - top);
            }
        }
    }
}

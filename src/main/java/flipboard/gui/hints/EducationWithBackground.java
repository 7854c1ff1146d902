/*
 * Two-layer container in which the background child fills the whole view. A square main child sits
 * centred horizontally on the bottom padding edge. Both children are bound after inflation, and
 * measure and layout need them present.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;

public class EducationWithBackground extends ViewGroup {
    View background;
    View main;

    public EducationWithBackground(Context context) {
        super(context);
    }

    public EducationWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EducationWithBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are not clipped to the padding area, so they can draw into it.
        setClipToPadding(false);
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The background gets this view's own specs unchanged, so it spans the full size.
        background.measure(widthMeasureSpec, heightMeasureSpec);

        // The main child is a square whose side is the smaller of the inner width and the
        // full-size dimension. For example, width 1080 with 40 padding on each side against a
        // dimension of 900 gives min(1000, 900) = 900, used exactly for both width and height.
        int mainSize = MeasureSpec.makeMeasureSpec(Math.min(width - getPaddingLeft() - getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.education_hint_full_size)), MeasureSpec.EXACTLY);
        main.measure(mainSize, mainSize);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        background.layout(0, 0, background.getMeasuredWidth(), background.getMeasuredHeight());

        // The main child's bottom rests on the bottom padding edge, and its top is that edge minus
        // its measured height.
        final int mainBottom = height - getPaddingBottom();
        final int mainLeft = (width - main.getMeasuredWidth()) / 2;

        main.layout(mainLeft, mainBottom - main.getMeasuredHeight(), mainLeft + main.getMeasuredWidth(), mainBottom);
    }
}

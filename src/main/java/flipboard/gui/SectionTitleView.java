/*
 * Lays out a one-line section title: a primary view or, when the primary is not visible, a
 * secondary view, plus an accessory view. onFinishInflate finds the three children by id, so the
 * inflated layout must contain all three before the first measure. onMeasure reserves the
 * accessory's width first and fits the title into what remains, shrinking the primary's text if
 * needed. onLayout then places the title at the leading edge (the right side in RTL) and the
 * accessory at the left padding as advanced past the title, each centered vertically.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.util.FlipboardUtil;

public class SectionTitleView extends ViewGroup {
    /**
     * Floor in pixels below which the primary text is never shrunk.
     */
    private final int minTextSize;
    private View primaryView, secondaryView, accessoryView;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTextSize = getResources().getDimensionPixelSize(R.dimen.section_title_min_text_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        primaryView = findViewById(R.id.section_title_primary);
        secondaryView = findViewById(R.id.section_title_secondary);
        accessoryView = findViewById(R.id.section_title_accessory);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The child height limit excludes vertical padding and is clamped to 0 below so a small
        // spec never gives a negative size.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.AT_MOST);

        if (accessoryView.getVisibility() != GONE) {
            accessoryView.measure(widthMeasureSpec, childHeightMeasureSpec);
        }

        // Width used so far is the horizontal padding plus the accessory's measured width; the
        // title gets what is left.
        int maxWidth = getPaddingLeft() + getPaddingRight() + accessoryView.getMeasuredWidth();
        int measuredHeight = accessoryView.getMeasuredHeight();

        int availableWidth = widthSize - maxWidth;

        if (primaryView.getVisibility() == VISIBLE) {
            primaryView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightMeasureSpec);
            // Example: text of 40px measuring 500px wide with 300px available becomes 40*300/500 =
            // 24px, or minTextSize if that is larger; the re-measure then bounds the width at 300.
            if (primaryView.getMeasuredWidth() > availableWidth) {
                // shrink the text to fit, but not below the minimum size
                FLTextIntf primaryView = (FLTextIntf) this.primaryView;
                primaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max((int) ((double) primaryView.getTextSize() * availableWidth / this.primaryView.getMeasuredWidth()), minTextSize));
                this.primaryView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            }
            maxWidth += primaryView.getMeasuredWidth();
            measuredHeight = Math.max(measuredHeight, primaryView.getMeasuredHeight());
        } else {
            // The secondary view is measured only when the primary is not VISIBLE, with its width
            // bounded by the space left.
            secondaryView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            maxWidth += secondaryView.getMeasuredWidth();
            measuredHeight = Math.max(measuredHeight, secondaryView.getMeasuredHeight());
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Outside EXACTLY mode the height is the taller of the accessory and the measured primary
        // or secondary view.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : maxWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        // b becomes the view's height and r the content's right edge, both in the view's own
        // coordinates.
        b -= t;
        r -= l + getPaddingRight();
        if (primaryView.getVisibility() == VISIBLE) {
            // Centering uses the full height, leaving top and bottom padding out of the
            // calculation.
            int verticalMargin = (b - primaryView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtl()) {
                primaryView.layout(r - primaryView.getMeasuredWidth(), verticalMargin,
                        r, verticalMargin + primaryView.getMeasuredHeight());
                // The right edge or paddingLeft moves past the title so the accessory is placed
                // after it.
                r -= primaryView.getMeasuredWidth();
            } else {
                primaryView.layout(paddingLeft, verticalMargin,
                        paddingLeft + primaryView.getMeasuredWidth(), verticalMargin + primaryView.getMeasuredHeight());
                paddingLeft += primaryView.getMeasuredWidth();
            }
        } else {
            int verticalMargin = (b - secondaryView.getMeasuredHeight()) / 2;
            if (FlipboardUtil.isRtl()) {
                secondaryView.layout(r - secondaryView.getMeasuredWidth(), verticalMargin,
                        r, verticalMargin + secondaryView.getMeasuredHeight());
                r -= secondaryView.getMeasuredWidth();
            } else {
                secondaryView.layout(paddingLeft, verticalMargin,
                        paddingLeft + secondaryView.getMeasuredWidth(), verticalMargin + secondaryView.getMeasuredHeight());
                paddingLeft += secondaryView.getMeasuredWidth();
            }
        }

        if (accessoryView.getVisibility() != GONE) {
            int verticalMargin = (b - accessoryView.getMeasuredHeight()) / 2;
            // The accessory starts at paddingLeft, which follows the title in LTR; in RTL
            // paddingLeft was not advanced, so it sits at the left padding.
            accessoryView.layout(paddingLeft, verticalMargin,
                    paddingLeft + accessoryView.getMeasuredWidth(), verticalMargin + accessoryView.getMeasuredHeight());
        }
    }
}

package flipboard.gui.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLMultiColorTextView;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ColorFilterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SlidingTabStrip draws the selection indicator, the bottom border and the badges of the tabs.
 */
class SlidingTabStrip extends LinearLayout {
    /**
     * Gives the indicator color for each position. SlidingTabLayout can replace its colors.
     */
    final SlidingTabStrip$TabColorizer tabColorizer;
    /**
     * Filled only for icon tabs. tabTextViews is filled only for text tabs.
     */
    public final List<ImageView> tabIconViews;
    public ArrayList<FLMultiColorTextView> tabTextViews;
    /**
     * Badge count per tab position. A dot is drawn when the count is above zero.
     */
    public final SparseArray<Integer> tabBadgeCounts;

    /**
     * Selection indicator height
     */
    private final int selectedIndicatorHeight;
    /**
     * Selection indicator color
     */
    private final Paint selectedIndicatorPaint;
    /**
     * height of border under all tabs
     */
    private final int bottomBorderHeight;
    /**
     * border color under all the tabs
     */
    private final Paint bottomBorderPaint;
    /**
     * currently selected tab
     */
    private int selectedPosition;
    /**
     * currently selected offset
     */
    private float selectionOffset;
    /**
     * currently selected indicator position
     */
    private int selectedIndicatorPosition;

    private final ColorFilter normalFilter;
    private final ColorFilter selectedFilter;
    private final int badgeRadius;
    private final Paint badgePaint;

    SlidingTabStrip(Context context) {
        super(context, null);
        tabIconViews = new ArrayList<>(5);
        tabTextViews = new ArrayList<>();
        tabBadgeCounts = new SparseArray<>(5);
        // -1 means no icon currently carries the selected filter.
        selectedIndicatorPosition = -1;

        // LinearLayout skips onDraw by default. The strip needs it to draw the border, indicator
        // and badges.
        setWillNotDraw(false);
        final Resources res = getResources();
        final float density = res.getDisplayMetrics().density;

        /*
         * Initializes the border color: the theme's foreground color with an alpha of 11.
         */
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int baseColor = outValue.data;
        // Alpha 11 out of 255 gives a faint line in the theme's foreground color.
        int borderColor = Color.argb(11, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

        normalFilter = ColorFilterUtil.getDefaultFilter();
        int indicatorColor = getResources().getColor(R.color.book_navigation_fixed_theme_color);

        int[] colorList = new int[]{
            indicatorColor,
        };

        tabColorizer = new SlidingTabStrip$TabColorizer();
        tabColorizer.colors = colorList;

        // 2dp, for example 4 px at density 2.
        int mDefaultBottomBorderHeight = (int) (2 * density);
        bottomBorderHeight = mDefaultBottomBorderHeight;
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(borderColor);

        final int mDefaultSelectionHeight = res.getDimensionPixelSize(R.dimen.book_navigation_selection_height);
        selectedIndicatorHeight = mDefaultSelectionHeight;
        selectedIndicatorPaint = new Paint();

        // Selected filter is based on theme color
        selectedFilter = ColorFilterUtil.getColorFilter(indicatorColor);
        // Badge dot radius of 3dp, for example 6 px at density 2.
        badgeRadius = (int) (3 * density);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(getResources().getColor(R.color.book_navigation_fixed_theme_color));
    }

    /**
     * Set the currently selected offset and position. If this position has icon view, change its icon color filter.
     * @param position      currently selected tab.
     * @param positionOffset    currently selected tab offset.
     */
    final void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        // The tab nearest the indicator, found by rounding: 1 + 0.4 gives 1, and 1 + 0.6 gives 2.
        final int newSelectedIndicatorPosition = (int) (position + positionOffset + .5f);
        // Only icon tabs are tinted. The previous icon goes back to the normal filter and the new
        // one gets the selected filter. Nothing changes while the rounded position stays the same.
        if (!tabIconViews.isEmpty() && newSelectedIndicatorPosition != selectedIndicatorPosition) {
            if (selectedIndicatorPosition != -1) {
                tabIconViews.get(selectedIndicatorPosition).setColorFilter(normalFilter);
            }
            tabIconViews.get(newSelectedIndicatorPosition).setColorFilter(selectedFilter);
            selectedIndicatorPosition = newSelectedIndicatorPosition;
        }
        // Always redraw so the indicator follows the scroll even when no tint changed.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure first so each child's natural width is known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // First lets get the size of all the items
        int itemsWidth = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            itemsWidth += getChildAt(i).getMeasuredWidth();
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Now if we have item sizes to measure, and we have space in the view...
        if (itemsWidth < measuredWidth && childCount > 0) {
            // Now we'll set all childs to have an equal width
            int childWidth = measuredWidth / childCount;

            // So re-measure all of the children
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                // Children get equal widths only when together they are narrower than the strip.
                // For example, 3 tabs totalling 300 px in 720 px become 240 px each, keeping their
                // measured height. Leftover pixels from the division stay unused: 721 / 3 is 240
                // with 1 px spare.
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border and the indicator are both placed against the bottom edge of the strip.
        final int height = getHeight();
        final int childCount = getChildCount();

        // Draw the bottom border
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);

        if (childCount > 0) {
            // selectedPosition must be a valid child index here. It is set only through
            // setScrollPosition.
            final View selectedTitle = getChildAt(selectedPosition);
            int selectedLeft = selectedTitle.getLeft();
            int selectedRight = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // If we're not at the last view, and we have a positive offset,
            // we'll render a partial indicator
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Linear blend: at offset 0.25 the color is 75% current and 25% next.
                    float l = 1 - selectionOffset;
                    // Blend the colors
                    float red = Color.red(nextColor) * selectionOffset + Color.red(color) * l;
                    float green = Color.green(nextColor) * selectionOffset + Color.green(color) * l;
                    float blue = Color.blue(nextColor) * selectionOffset + Color.blue(color) * l;
                    color = Color.rgb((int) red, (int) green, (int) blue);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // The indicator edges move the same way. With current left 0, next left 200 and
                // offset 0.25, the left edge is at 50.
                selectedLeft = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * selectedLeft);
                selectedRight = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * selectedRight);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(selectedLeft, height - selectedIndicatorHeight,
                    selectedRight, height, selectedIndicatorPaint);

            /**
             * Draw badging at top right corner for icon view
             */
            for (int i = 0; i < tabBadgeCounts.size(); i++) {
                // A positive count draws a dot 30% of the tab's width in from its right edge and
                // 30% of its height below its top.
                if (tabBadgeCounts.get(i) > 0 && i < tabIconViews.size()) {
                    ImageView tabImageView = tabIconViews.get(i);
                        float r = tabImageView.getRight() - tabImageView.getWidth() * 0.3f;
                        float t = tabImageView.getTop();
                        canvas.drawCircle(
                                r, t + tabImageView.getHeight() * 0.3f, badgeRadius, badgePaint);
                    }
                }
            for (FLMultiColorTextView tabTextView : tabTextViews) {
                // Indicator bounds in the label's own coordinates, constrained to its width and
                // handed to it as the highlight range. For example, indicator 50–250 over a label
                // at left 200 gives -150 and 50 before constraining.
                int left = selectedLeft - tabTextView.getLeft();
                int right = selectedRight - tabTextView.getLeft();
                int baseColor = getResources().getColor(R.color.fl_white);
                int highlightColor = getResources().getColor(R.color.book_navigation_fixed_theme_color);
                tabTextView.baseColor = baseColor;
                tabTextView.highlightColor = highlightColor;
                int highlightStart = JavaUtil.constrain(left, tabTextView.getWidth());
                int highlightEnd = JavaUtil.constrain(right, tabTextView.getWidth());
                // Only redraw a label when its highlighted range changed
                if (highlightStart == tabTextView.highlightStart && highlightEnd == tabTextView.highlightEnd) {
                    continue;
                }
                tabTextView.highlightStart = highlightStart;
                tabTextView.highlightEnd = highlightEnd;
                tabTextView.invalidate();
            }
        }

    }

    /**
     * Forces left-to-right (0 is View.LAYOUT_DIRECTION_LTR) so the child order and indicator math
     * hold in right-to-left locales.
     */
    @Override
    public int getLayoutDirection() {
        //use LTR layout.
        return 0;
    }
}

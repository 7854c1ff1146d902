/*
 * A row of equal-width icon tabs, one per page of a view pager. setViewPager builds the tabs and
 * selects the pager's current page. A tap on a tab moves the pager to that page. When the strip is
 * registered as the pager's listener, onPageSelected keeps the selection in step. The selected tab
 * is fully opaque and underlined, the others are drawn at half opacity.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.tabs.FragmentPagerAdapterWithIcon;

/**
 * A row of icon tabs of equal width, one per page of a view pager; tapping a tab shows its page
 * and the tab of the page shown is underlined.
 */
public class TabStripStatic extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Index of the underlined tab; onDraw reads it.
     */
    private int selectedPosition;

    public TabStripStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        indicatorPaint.setColor(getResources().getColor(R.color.brand_red));
        // 3 dp, but never under 1 px: density 2.0 gives 6 px, while density 0.25 would give 0 and
        // is raised to 1.
        indicatorHeight = Math.max(1, (int) (3 * getResources().getDisplayMetrics().density));
    }

    /**
     * Makes one tab per page of adapter, showing the page's icon.
     */
    public final void setViewPager(FragmentPagerAdapterWithIcon adapter, ViewPager pager) {
        this.pager = pager;
        // Old tabs are dropped, so calling again with a new adapter does not add to them.
        removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            int icon = adapter.getPageIconResId(i);
            // A resource id of 0 means no icon, and the tab is left empty.
            if (icon != 0) {
                tab.setImageResource(icon);
            }
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabStripStatic.this.pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER;
            addView(tab, params);
        }
        // Matches the tabs to the page the pager already shows.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            // Unselected tabs are dimmed to half opacity.
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
        // Redraws so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null when there are no tabs or the index is out of range, and then no
        // underline is drawn.
        View tab = getChildAt(selectedPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

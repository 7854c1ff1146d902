/*
 * Horizontally scrolling tab bar bound to a ViewPager. setViewPager fills an inner SlidingTabStrip
 * with one icon or text tab per adapter page and records each page's badge count. It also installs
 * an internal page listener and one shared click listener. Pager events then move the strip's
 * indicator and call scrollToTab to keep the current tab in view, while clicks change the pager
 * page. Tab views, badge counts and indicator colors live in the strip; this class and its
 * listeners share viewPager, adapter and pageChangeListener through package-private fields.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLMultiColorTextView;
import flipboard.util.ColorFilterUtil;

public class SlidingTabLayout extends HorizontalScrollView {
    private int titleOffset;
    /**
     * Tab mode: 0 builds icon tabs and 1 builds text tabs; setViewPager overwrites it.
     */
    private int tabViewType = 1;
    ViewPager viewPager;
    final SlidingTabStrip tabStrip;
    SlidingTabLayout$OnPageChangeListener pageChangeListener;
    FragmentPagerAdapterWithIcon adapter;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        /* Stretch the tab strip to fill the viewport. */
        setFillViewport(true);
        /* Fixed 24dp kept to the left of the selected tab when scrolling to it. */
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        // -1 is MATCH_PARENT for both width and height.
        addView(tabStrip, -1, -1);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The strip picks an indicator color by position modulo the array length, so one color
        // serves every tab and two colors alternate.
        tabStrip.tabColorizer.colors = colors;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(SlidingTabLayout$OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public final void setViewPager(int tabViewType, ViewPager viewPager, FragmentPagerAdapterWithIcon adapter) {
        /* Make sure our tabStrip is always empty. */
        tabStrip.removeAllViews();
        tabStrip.tabIconViews.clear();
        tabStrip.tabTextViews.clear();
        tabStrip.tabBadgeCounts.clear();
        this.tabViewType = tabViewType;
        this.viewPager = viewPager;
        this.adapter = adapter;
        if (viewPager != null) {
            // Replaces any listener already set on the pager; callers receive pager events through
            // pageChangeListener, which the internal listener forwards to.
            viewPager.setOnPageChangeListener(new SlidingTabLayout$InternalViewPagerListener(this));
            SlidingTabLayout$TabClickListener tabClickListener = new SlidingTabLayout$TabClickListener(this);
            /* Add views to the tabStrip depending on the amount of pages in the adapter. */
            for (int i = 0; i < this.adapter.getCount(); i++) {

                View tabView = null;
                /* Depending on the mode. */
                if (this.tabViewType == 0) {
                    Context context = getContext();
                    ImageView imageView = new ImageView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setBackgroundResource(R.drawable.tab_bar_button);
                    imageView.setImageResource(adapter.getPageIconResId(i));
                    imageView.setColorFilter(ColorFilterUtil.getDefaultFilter());
                    tabView = imageView;

                    tabStrip.tabIconViews.add(imageView);
                } else if (this.tabViewType == 1) {
                    Context context = getContext();
                    FLMultiColorTextView tab = new FLMultiColorTextView(context);
                    tab.setGravity(Gravity.CENTER);
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so labels are 12sp.
                    tab.setTextSize(2, 12);
                    tab.setTypeface(Typeface.DEFAULT_BOLD);
                    tab.setTextColor(getResources().getColor(R.color.fl_gray_8));
                    tab.setBackgroundResource(R.drawable.tab_bar_button);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tab.setAllCaps(true);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tab.setLayoutParams(params);
                    tab.setText(adapter.getPageTitle(i));
                    tabView = tab;

                    tabStrip.tabTextViews.add(tab);
                }
                tabView.setOnClickListener(tabClickListener);
                // Both modes use the page title as the accessibility description, which gives icon
                // tabs a spoken label.
                tabView.setContentDescription(adapter.getPageTitle(i));
                tabStrip.addView(tabView);
                // Seeds the badge cache that onPageSelected and updateBadgeCount compare against
                // before redrawing.
                tabStrip.tabBadgeCounts.put(i, adapter.getBadgeCount(i));
            }
        }
    }

    /**
     * Reads the adapter's badge count for the tab again, as when its page is selected, and redraws
     * the strip when it changed.
     */
    public final void updateBadgeCount(int position) {
        int badgeCount = adapter.getBadgeCount(position);
        if (tabStrip.tabBadgeCounts.get(position) != badgeCount) {
            tabStrip.tabBadgeCounts.put(position, badgeCount);
            tabStrip.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Restores the scroll position for the pager's current page once the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Ignores positions outside the strip, including pager events that arrive before any tabs
        // exist.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: at density 2 the titleOffset is 48px, so a tab at left 300 with offset 50
            // scrolls to 302. The first tab at offset 0 scrolls to 0 with no subtraction, keeping
            // it flush with the left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    public final View getTabView(int position) {
        // Indexes the icon list in mode 0 and the text list otherwise, so the position must be
        // within that mode's tab count.
        return (this.tabViewType == 0 ? this.tabStrip.tabIconViews : this.tabStrip.tabTextViews).get(position);
    }
}

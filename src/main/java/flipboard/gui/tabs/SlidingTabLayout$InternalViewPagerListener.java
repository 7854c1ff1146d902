/*
 * Page listener that keeps the tab strip in step with a ViewPager. While the pager scrolls, it
 * moves the indicator and the scroll view; on a selection made while idle, it jumps them straight
 * to the tab. On each selection it also refreshes the cached badge count for that page. Each event
 * is forwarded to the layout's pageChangeListener when one is set.
 */
package flipboard.gui.tabs;

import android.support.v4.view.ViewPager;
import android.view.View;

class SlidingTabLayout$InternalViewPagerListener implements ViewPager.OnPageChangeListener {
	/**
	 * Last state from onPageScrollStateChanged; 0, the ViewPager idle state, lets onPageSelected
	 * jump straight to the tab.
	 */
	private int scrollState;

    final SlidingTabLayout tabLayout;

    SlidingTabLayout$InternalViewPagerListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabStripChildCount = this.tabLayout.tabStrip.getChildCount();
        if (tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
            this.tabLayout.tabStrip.setScrollPosition(position, positionOffset);
            View selectedTitle = this.tabLayout.tabStrip.getChildAt(position);
            // The scroll distance follows the drag, e.g. a 200px tab at offset 0.25 adds 50px.
            int extraOffset = selectedTitle != null ? (int) (((float) selectedTitle.getWidth()) * positionOffset) : 0;
            this.tabLayout.scrollToTab(position, extraOffset);
            if (this.tabLayout.pageChangeListener != null) {
                this.tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if (this.tabLayout.pageChangeListener != null) {
            this.tabLayout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // While a drag or settle is in progress, onPageScrolled already moves the strip, so only
        // an idle selection positions it here.
        if (this.scrollState == 0) {
            this.tabLayout.tabStrip.setScrollPosition(position, 0.0f);
            this.tabLayout.scrollToTab(position, 0);
        }
        if (this.tabLayout.pageChangeListener != null) {
            this.tabLayout.pageChangeListener.onPageSelected(position);
        }

        SlidingTabStrip slidingTabStrip = this.tabLayout.tabStrip;
        int badgeCount = this.tabLayout.adapter.getBadgeCount(position);
        if (slidingTabStrip.tabBadgeCounts.get(position) != badgeCount) {
            slidingTabStrip.tabBadgeCounts.put(position, badgeCount);
            slidingTabStrip.invalidate();
        }
    }
}

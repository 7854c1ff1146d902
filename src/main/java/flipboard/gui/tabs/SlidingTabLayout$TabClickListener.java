/*
 * Click handler shared by all tabs. It finds the clicked view's index in the strip and moves the
 * pager there, or reports a reselection to the layout's listener when that page is already
 * current.
 */
package flipboard.gui.tabs;

import android.view.View;

class SlidingTabLayout$TabClickListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    SlidingTabLayout$TabClickListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        for(int i = 0; i < this.tabLayout.tabStrip.getChildCount(); ++i) {
            if(v == this.tabLayout.tabStrip.getChildAt(i)) {
                if(this.tabLayout.viewPager.getCurrentItem() != i) {
                    this.tabLayout.viewPager.setCurrentItem(i);
                } else if(this.tabLayout.pageChangeListener != null) {
                    this.tabLayout.pageChangeListener.onTabReselected(i);
                }
                break;
            }
        }

    }
}

package flipboard.gui.tabs;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that also gives SlidingTabLayout an icon and a badge count for each page.
 */
public abstract class FragmentPagerAdapterWithIcon extends FragmentPagerAdapter {
    public FragmentPagerAdapterWithIcon(FragmentManager fm) {
        super(fm);
    }

    /**
     * Drawable resource shown on the tab when the layout builds icon tabs (type 0).
     */
    public abstract int getPageIconResId(int position);

    /**
     * Get the badge count to display on the tab at the given position. Override to enable badging.
     *
     * @param position of the tab
     * @return badge count for the tab. A badge is drawn only for values above zero.
     */
    public int getBadgeCount(int position) {
        return 0;
    }
}

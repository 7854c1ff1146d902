/*
 * Lets one pager mirror another: the follower registers a page-change listener on the leader and
 * copies its scroll position frame by frame, then snaps to the leader's page when scrolling stops.
 * The syncEnabled flag is checked on every callback, so sync can be switched on and off without
 * unregistering.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that can follow another one: once given a pager to follow and with sync enabled, it
 * scrolls along with that pager page for page and settles on the same page. A pager with sync
 * switched off follows nothing, so two linked pagers never drive each other.
 */
public class SyncedViewPager extends ViewPager {
    /**
     * The leader being followed; null until setViewPager is called.
     */
    SyncedViewPager syncedPager;
    boolean syncEnabled;
    private final ViewPager.OnPageChangeListener followListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A width of zero means no layout has happened yet, so there is nothing to scale the
            // offset by.
            if (syncEnabled && getWidth() > 0) {
                // Scroll position is pages times page stride: at position 2 with offset 0.5, width
                // 1080 and margin 20 this gives 2.5 * 1100 = 2750 pixels.
                scrollTo((int) ((position + positionOffset) * (getWidth() + getPageMargin())), 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only on idle, so a page change is not forced in the middle of a scroll; syncedPager
            // is set before the listener is ever added, so it is not null here.
            if (syncEnabled && state == SCROLL_STATE_IDLE && syncedPager.getCurrentItem() != getCurrentItem()) {
                setCurrentItem(syncedPager.getCurrentItem(), false);
            }
        }
    };

    public SyncedViewPager(Context context) {
        super(context);
    }

    public SyncedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes this pager follow the given one (while sync is enabled). */
    public void setViewPager(SyncedViewPager pager) {
        // Detaches from the previous leader first, so the follower never tracks two pagers at
        // once; pager itself must not be null.
        if (syncedPager != null) {
            syncedPager.removeOnPageChangeListener(followListener);
        }
        syncedPager = pager;
        pager.addOnPageChangeListener(followListener);
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }
}

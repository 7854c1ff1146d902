/*
 * Background task that handles one flip event for a flipmag page. On FLIPS_IDLE it updates the
 * activity's last-page flag and reports the visible page and its ad to the ad manager. It then
 * copies the manager's ad-spacing counter back and posts follow-up work to the UI thread. Any
 * other message is treated as FLIP_WILL_COMPLETE, and the page the flip is heading to is reported.
 */
package flipboard.activities;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.model.Ad;
import flipboard.service.FlipboardManager;

class DetailActivity$5$1 implements Runnable {
    final DetailActivity$5 observer;
    final FlipTransitionViews.Message message;
    final FlipmagDetailViewTablet flipmagView;

    DetailActivity$5$1(DetailActivity$5 observer, FlipTransitionViews.Message message, FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.observer = observer;
        this.message = message;
        this.flipmagView = flipmagDetailViewTablet;
    }

    public void run() {
        if (this.message == FlipTransitionViews.Message.FLIPS_IDLE) {
            int i = this.flipmagView.getCurrentViewIndex();
            // lastPageReached stays true once an idle stop lands on the final page, where the
            // index is the page count minus one (index 4 of 5 pages); only recordItemView resets
            // it.
            this.observer.activity.lastPageReached = this.observer.activity.lastPageReached || i == this.flipmagView.getNumberOfPages() + -1;
            Ad prevAd = this.observer.activity.adsByPage.get(i);
            this.observer.activity.adManager.onPageShown(i, prevAd, 0);
            this.observer.activity.pagesSinceLastAd = this.observer.activity.adManager.pagesSinceLastAd;
            FlipboardManager.instance.runOnUiThread(new DetailActivity$5$1$1(this));
            return;
        }
        // The assert holds because DetailActivity$5 creates this task only for FLIPS_IDLE or
        // FLIP_WILL_COMPLETE.
        assert this.message == FlipTransitionViews.Message.FLIP_WILL_COMPLETE;
        int nextViewIndex = this.flipmagView.getNextViewIndex();
        this.observer.activity.adManager.onPageChanged(nextViewIndex);
    }
}

/*
 * Flip observer attached in DetailActivity.onCreate. For idle and will-complete flip messages,
 * when the current flip page's child is a FlipmagDetailViewTablet, it passes the message and that
 * view to a background DetailActivity$5$1 task.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.toolbox.Observer;

class DetailActivity$5 implements Observer {
    final DetailActivity activity;

    DetailActivity$5(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Object observed, Object message, Object arg) {
        // Other messages, such as FLIP_FINISHED, are ignored here. The flipmag view is captured
        // when the event fires, so the background task works on that page.
        FlipTransitionViews.Message msg = (FlipTransitionViews.Message) message;
        if (msg == FlipTransitionViews.Message.FLIPS_IDLE || msg == FlipTransitionViews.Message.FLIP_WILL_COMPLETE) {
            View activeView = this.activity.flipViews.getCurrentView().getChild();
            if (activeView instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet curView = (FlipmagDetailViewTablet) activeView;
                this.activity.flipboardManager.runInBackground("DetailActivity:onCreate:flipObserver:notify", new DetailActivity$5$1(this, msg, curView));
            }
        }
    }
}

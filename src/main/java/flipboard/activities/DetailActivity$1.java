package flipboard.activities;

import android.content.Context;

import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;

/**
 * The flip view of a detail screen that pages through several items; it belongs to the screen
 * that made it.
 */
class DetailActivity$1 extends FlipTransitionViews {
    final DetailActivity activity;

    DetailActivity$1(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Once the first item is on screen its neighbours in the item list are added, so the user can
     * flip to them; later neighbours are added as flips complete.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getNumberOfPages() == 1) {
            activity.loadAdjacentItem(FlipTransitionBase.Direction.NEXT);
            activity.loadAdjacentItem(FlipTransitionBase.Direction.PREVIOUS);
        }
    }
}

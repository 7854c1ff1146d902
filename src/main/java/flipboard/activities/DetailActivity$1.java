package flipboard.activities;

import android.content.Context;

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
}

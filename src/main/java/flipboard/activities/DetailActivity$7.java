package flipboard.activities;

import android.content.Context;

import flipboard.gui.flipping.FlipTransitionViews;

/**
 * The flip view that holds a flipmag item once its section has loaded; it belongs to the screen
 * that made it.
 */
class DetailActivity$7 extends FlipTransitionViews {
    final DetailActivity activity;

    DetailActivity$7(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}

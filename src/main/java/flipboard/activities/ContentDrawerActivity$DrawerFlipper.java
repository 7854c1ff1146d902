package flipboard.activities;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLViewFlipper;

/**
 * The content drawer's stack of levels: child 0 is the top level, each deeper level is pushed
 * on top and shown, and going back shows the level below and drops the one left.
 */
class ContentDrawerActivity$DrawerFlipper extends FLViewFlipper {

    ContentDrawerActivity$DrawerFlipper(Context context) {
        super(context);
    }

    /**
     * True while the top level is shown.
     */
    public final boolean isAtRoot() {
        return getDisplayedChild() == 0;
    }

    /**
     * Adds a level on top and shows it, sliding in from the right when animated.
     */
    public final void push(View level, boolean animated) {
        addView(level);
        if (animated) {
            setInAnimation(getContext(), R.anim.slide_in_right);
            setOutAnimation(getContext(), R.anim.fade_out);
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(getChildCount() - 1);
    }

    /**
     * Shows the level below the current one and removes the levels above it.
     */
    public final void goBack() {
        int current = getDisplayedChild();
        if (current <= 0) {
            return;
        }
        setInAnimation(getContext(), R.anim.fade_in);
        setOutAnimation(getContext(), R.anim.slide_out_right);
        setDisplayedChild(current - 1);
        removeViews(current, getChildCount() - current);
    }
}

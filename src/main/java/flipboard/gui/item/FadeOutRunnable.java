/*
 * Fades a view out and then sets it to GONE. When the detail view is in a visible container, the
 * platform fade-out animation runs and VisibilityGoneRunnable is posted after the animation's
 * duration. Otherwise it is posted with zero delay, so the view still ends GONE.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FadeOutRunnable implements Runnable {
    final FlipmagDetailViewTablet tablet;
    final View view;

    public FadeOutRunnable(final FlipmagDetailViewTablet tablet, final View view) {
        this.tablet = tablet;
        this.view = view;
    }

    @Override
    public void run() {
        int duration = 0;
        if (tablet.isInVisibleContainer()) {
            Animation out = AnimationUtils.loadAnimation(tablet.getContext(), android.R.anim.fade_out);
            view.startAnimation(out);
            duration = (int) out.getDuration();
        }
        tablet.flipboardManager.postDelayed(duration, new VisibilityGoneRunnable(this));
    }
}

package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Runs the swap on the main thread: fades the outgoing view out and the incoming one in. Nothing
 * happens when the incoming view already shows and the outgoing one is already gone. A button not
 * in a window runs no animations, so there the end state is set at once.
 */
class FollowButton$8 implements Runnable {
    final FollowButton button;
    final View animating;
    final Animation fadeOut;
    final View target;
    final Animation fadeIn;

    FollowButton$8(FollowButton button, View animating, Animation fadeOut, View target, Animation fadeIn) {
        this.button = button;
        this.animating = animating;
        this.fadeOut = fadeOut;
        this.target = target;
        this.fadeIn = fadeIn;
    }

    @Override
    public void run() {
        if (target.getVisibility() == View.VISIBLE && animating.getVisibility() == View.GONE) {
            return;
        }
        if (!button.isAttachedToWindow()) {
            animating.setVisibility(View.GONE);
            animating.setClickable(false);
            target.setVisibility(View.VISIBLE);
            target.setClickable(true);
            return;
        }
        animating.startAnimation(fadeOut);
        target.startAnimation(fadeIn);
    }
}

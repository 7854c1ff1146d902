package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the outgoing view when the fade ends, and makes it unclickable so taps reach the view now
 * showing.
 */
class FollowButton$6 implements Animation.AnimationListener {
    final FollowButton button;
    final View view;

    FollowButton$6(FollowButton button, View view) {
        this.button = button;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        view.setClickable(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

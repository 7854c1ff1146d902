package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the incoming view as its fade starts and makes it clickable again.
 */
class FollowButton$7 implements Animation.AnimationListener {
    final FollowButton button;
    final View view;

    FollowButton$7(FollowButton button, View view) {
        this.button = button;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.setClickable(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

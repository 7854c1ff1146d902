package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

class SwipeUpHintLayout$2 extends AnimatorListenerAdapter {
    final SwipeUpHintLayout layout;
    final AnimatorSet set;

    SwipeUpHintLayout$2(SwipeUpHintLayout layout, AnimatorSet animatorSet) {
        super();
        this.layout = layout;
        this.set = animatorSet;
    }

    /**
     * The set is restarted until a touch or the round limit stops it. The listener is called
     * before the view is removed.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.layout.loopCount == 2) {
            // stop after three rounds even without a touch
            this.layout.touched = true;
        }
        if (this.layout.touched) {
            if (this.layout.stopListener != null) {
                this.layout.stopListener.onStop();
            }
            this.layout.removeSelf();
            return;
        }
        SwipeUpHintLayout swipeUpHintLayout = this.layout;
        // The count is raised before the restart, so three rounds run in total when nothing is
        // touched.
        swipeUpHintLayout.loopCount++;
        this.set.start();
    }
}

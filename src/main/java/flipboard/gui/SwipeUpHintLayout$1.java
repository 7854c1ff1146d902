package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeUpHintLayout$1 extends AnimatorListenerAdapter {
    final SwipeUpHintLayout layout;

    SwipeUpHintLayout$1(SwipeUpHintLayout layout) {
        super();
        this.layout = layout;
    }

    /**
     * Puts the container back at its start offset so that each round slides from zero.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (this.layout.horizontal) {
            this.layout.container.setTranslationX(0.0f);
        } else {
            this.layout.container.setTranslationY(0.0f);
        }
    }
}

package flipboard.gui;

import android.animation.Animator;

import java.util.ArrayList;

/**
 * The two phases of the hint, in the order they play: grow in, then swipe away.
 */
class SwipeUpHintLayout$3 extends ArrayList<Animator> {
    final SwipeUpHintLayout layout;

    SwipeUpHintLayout$3(SwipeUpHintLayout layout, Animator scaleIn, Animator swipeOut) {
        this.layout = layout;
        add(scaleIn);
        add(swipeOut);
    }
}

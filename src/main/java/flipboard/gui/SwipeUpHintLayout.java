/*
 * Plays a looping hint animation on its container child and removes itself when the hint ends.
 * After inflation, onFinishInflate binds the container and chains two phases: a scale-and-fade-in,
 * then a 150dp slide up (or left in tablet mode) with a fade-out. A listener on the outer set
 * restarts it after each round. It stops once a touch has been seen or three rounds have played,
 * then notifies the stop listener and detaches the view. The touched flag and loopCount are shared
 * state, read only when a round ends.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.AndroidUtil;

import java.util.ArrayList;

/**
 * To show animated hint for swiping up.
 */
public class SwipeUpHintLayout extends FrameLayout {

    /**
     * Bound by ButterKnife in onFinishInflate; every animator targets this child, so it must be
     * bound before they are built.
     */
    FrameLayout container;

    /**
     * Set by any touch, or forced after the third round; it is checked only at the end of a round,
     * so a touch mid-round lets that round finish.
     */
    boolean touched = false;

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already
     * available here.
     */
    private final int swipeDistance = AndroidUtil.dpToPx(150, getContext());
    /**
     * In the layout editor preview the slide is always vertical and the application's tablet flag
     * is not read.
     */
    final boolean horizontal = isInEditMode() ? false : FlipboardApplication.instance.isTabletMode;
    SwipeUpHintLayout$OnStopListener stopListener = null;
    /**
     * Rounds restarted so far: 0 during the first round, 2 during the third.
     */
    int loopCount = 0;

    public SwipeUpHintLayout(Context context) {
        super(context);
    }

    public SwipeUpHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeUpHintLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @TargetApi(21)
    public SwipeUpHintLayout(Context context, AttributeSet attrs, int style, int resid) {
        super(context, attrs, style, resid);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the animators below, which capture container as their target.
        ButterKnife.inject(this);
        // Phase one, 800 ms: the hint shrinks from 130% to full size while fading in from
        // transparent.
        AnimatorSet scaleWithLoop = new AnimatorSet();
        scaleWithLoop.setDuration(800);
        scaleWithLoop.setInterpolator(new AccelerateInterpolator());
        // Clears the slide offset left by the previous round's second phase before the hint grows
        // in again.
        scaleWithLoop.addListener(new ResetOffsetListener(this));
        scaleWithLoop.playTogether(
                ObjectAnimator.ofFloat(container, View.SCALE_X, 1.3f, 1),
                ObjectAnimator.ofFloat(container, View.SCALE_Y, 1.3f, 1),
                ObjectAnimator.ofFloat(container, View.ALPHA, 0, 1));

        // Phase two waits 100 ms, then over 600 ms slides the hint 150dp toward the top (or left)
        // while the single-value alpha animator fades it from its current alpha to 0.
        AnimatorSet fadeInFadeOut = new AnimatorSet();
        fadeInFadeOut.setDuration(600);
        fadeInFadeOut.setStartDelay(100);
        fadeInFadeOut.setInterpolator(new LinearInterpolator());
        fadeInFadeOut.playTogether(
                ObjectAnimator.ofFloat(container,
                        horizontal ? View.TRANSLATION_X : View.TRANSLATION_Y, 0, -swipeDistance),
                ObjectAnimator.ofFloat(container, View.ALPHA, 0));

        // Each round waits 600 ms before phase one; RestartLoopListener restarts this same set, so
        // the delay repeats every round.
        final AnimatorSet set = new AnimatorSet();
        set.setStartDelay(600);
        set.addListener(new RestartLoopListener(this, set));
        set.playSequentially(new PhaseList(this, scaleWithLoop, fadeInFadeOut));
        set.start();
    }

    /**
     * Does nothing when the view is already detached.
     */
    public final void removeSelf() {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void setOnStopListener(SwipeUpHintLayout$OnStopListener listener) {
        stopListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only records the touch; the event itself is still handled by FrameLayout.
        touched = true;
        return super.onTouchEvent(event);
    }

    static class ResetOffsetListener extends AnimatorListenerAdapter {
        final SwipeUpHintLayout layout;

        ResetOffsetListener(SwipeUpHintLayout layout) {
            super();
            this.layout = layout;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Resets only the axis that phase two animates.
            if (this.layout.horizontal) {
                this.layout.container.setTranslationX(0.0f);
            } else {
                this.layout.container.setTranslationY(0.0f);
            }
        }
    }

    static class RestartLoopListener extends AnimatorListenerAdapter {
        final SwipeUpHintLayout layout;
        final AnimatorSet set;

        RestartLoopListener(SwipeUpHintLayout layout, AnimatorSet animatorSet) {
            super();
            this.layout = layout;
            this.set = animatorSet;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Example: round one ends with loopCount 0 and restarts as 1; round two ends at 1 and
            // restarts as 2; round three ends at 2 and stops.
            if (this.layout.loopCount == 2) {
                // stop after three rounds even without a touch
                this.layout.touched = true;
            }
            if (this.layout.touched) {
                if (this.layout.stopListener != null) {
                    this.layout.stopListener.onStop();
                }
                // The stop listener runs first, while the view is still attached; since the set is
                // not restarted, removal ends the loop.
                this.layout.removeSelf();
                return;
            }
            SwipeUpHintLayout swipeUpHintLayout = this.layout;
            swipeUpHintLayout.loopCount++;
            this.set.start();
        }
    }

    /**
     * The two phases of the hint, in the order they play: grow in, then swipe away.
     */
    static class PhaseList extends ArrayList<Animator> {
        final SwipeUpHintLayout layout;

        PhaseList(SwipeUpHintLayout layout, Animator scaleIn, Animator swipeOut) {
            this.layout = layout;
            add(scaleIn);
            add(swipeOut);
        }
    }
}

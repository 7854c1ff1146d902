package flipboard.gui.hints;

import android.view.animation.AnimationUtils;

import flipboard.app.R;

/**
 * Starts the repeating fade_in pulse once the initial appear animation has finished.
 */
class PulseHintView$1$1 implements Runnable {
    final PulseHintView$1 showRunnable;

    PulseHintView$1$1(PulseHintView$1 pulseHintView$1) {
        this.showRunnable = pulseHintView$1;
    }

    @Override
    public void run() {
        this.showRunnable.hintView.pulse.startAnimation(AnimationUtils.loadAnimation(this.showRunnable.hintView.activity, R.anim.fade_in));
    }
}

package flipboard.gui.hints;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

/**
 * Show step: fades in the pulse and slides in the bubble, unless the hint was already dismissed.
 */
public class PulseHintView$1 implements Runnable {
    final PulseHintView hintView;

    public PulseHintView$1(PulseHintView pulseHintView) {
        this.hintView = pulseHintView;
    }

    @Override
    public void run() {
        Animation bubbleAnimation;

        if (!this.hintView.dismissed) {
            this.hintView.showPending = false;
            if (!this.hintView.hint.hidePulse) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(550);
                // Fill-before applies alpha 0 at once, so the pulse does not flash before the fade
                // starts.
                animation.setFillBefore(true);
                this.hintView.pulse.startAnimation(animation);
                FlipboardManager.instance.postDelayed(animation.getDuration(), new PulseHintView$1$1(this));
                this.hintView.pulse.setVisibility(View.VISIBLE);
                this.hintView.pulse.getBackground().setAlpha((int) (this.hintView.hint.pulseOpacity * 255.0f));
            }
            // In right-to-left layouts the slide direction is mirrored relative to the bubble
            // side.
            if (FlipboardUtil.isRtl()) {
                bubbleAnimation = AnimationUtils.loadAnimation(this.hintView.activity, !this.hintView.bubbleLeft ? R.anim.slide_in_right : R.anim.slide_in_left);
            } else {
                bubbleAnimation = AnimationUtils.loadAnimation(this.hintView.activity, this.hintView.bubbleLeft ? R.anim.slide_in_right : R.anim.slide_in_left);
            }
            bubbleAnimation.setDuration(550);
            bubbleAnimation.setFillBefore(true);
            this.hintView.bubble.startAnimation(bubbleAnimation);
            this.hintView.bubble.setVisibility(View.VISIBLE);
            if (this.hintView.hint.modal) {
                this.hintView.setBackgroundColor(this.hintView.getResources().getColor(R.color.lightboxColor));
            } else if (this.hintView.hint.backgroundOpacity > 0.0f) {
                // Opacity 0 to 1 maps to alpha 0 to 255, e.g. 0.5 gives 127 black.
                this.hintView.setBackgroundColor(Color.argb((int) (this.hintView.hint.backgroundOpacity * 255.0f), 0, 0, 0));
            }
        }
    }
}

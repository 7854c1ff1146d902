package flipboard.gui.hints;

import android.view.ViewGroup;

/**
 * Timed dismissal; does nothing once the hint has left its parent.
 */
public class PulseHintView$2 implements Runnable {
    final PulseHintView hintView;

    public PulseHintView$2(PulseHintView pulseHintView) {
        this.hintView = pulseHintView;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) this.hintView.getParent();
        if (parent != null) {
            PulseHintView pulseHintView = this.hintView;
            pulseHintView.dismissing = true;
            pulseHintView.dismissWithAnimation();
        }
    }
}

package flipboard.gui.hints;

/**
 * Removes the hint once the pulse has faded out.
 */
class PulseHintView$3 implements Runnable {
    final PulseHintView hintView;

    PulseHintView$3(PulseHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    public void run() {
        hintView.removeHint();
    }
}

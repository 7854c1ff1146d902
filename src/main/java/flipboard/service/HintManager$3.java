package flipboard.service;

import flipboard.gui.SwipeUpHintLayout$OnStopListener;

/**
 * Drops the reference once the swipe hint stops, so the finished layout is not held.
 */
class HintManager$3 implements SwipeUpHintLayout$OnStopListener {
    final HintManager manager;

    HintManager$3(HintManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStop() {
        manager.swipeUpHintLayout = null;
    }
}

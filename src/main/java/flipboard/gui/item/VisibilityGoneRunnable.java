/*
 * Last step of FadeOutRunnable: once the animation delay has passed, the faded view is set to
 * GONE, so it no longer takes layout space or touches.
 */
package flipboard.gui.item;

import android.view.View;

class VisibilityGoneRunnable implements Runnable {
    final FadeOutRunnable hider;

    public VisibilityGoneRunnable(FadeOutRunnable fadeOutRunnable) {
        this.hider = fadeOutRunnable;
    }

    @Override
    public void run() {
        hider.view.setVisibility(View.GONE);
    }
}

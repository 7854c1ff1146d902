/*
 * A TextPage for pulling at the start: it places the icon and label near a corner and flips both
 * as the pull amount passes refreshThreshold.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public class TextPageRefresh extends TextPage {

	public static float refreshThreshold = 1f;
	public TextPageRefresh(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
		super(transition, renderer);
		setText(transition.getContext().getString(
				R.string.release_to_refresh));
	}

	
	
	@Override
	protected final void updateGeometry() {
		super.updateGeometry();
		// Mirror of the load-more placement, e.g. 800/2 - 10 - 20 = 370 for the same sizes.
		translateY = pageHeight / 2f - padding - height / 2;
		translateX = pageWidth / -2 + padding + width / 2;
	}

	@Override
	public final void onPull(float amount) {
		super.onPull(amount);
		// Above the threshold the icon turns to 180; at or below it, it returns to 0, matching the
		// constructor's text.
		if (amount > refreshThreshold) {
			if (targetAngle != 180) {
				targetAngle = 180;
				setText(renderer.surfaceView.getContext().getString(
						R.string.pull_to_refresh));
				lastUpdateTime = System.currentTimeMillis();
			}
		} else {
			if (targetAngle != 0) {
				targetAngle = 0;
				setText(renderer.surfaceView.getContext().getString(
						R.string.release_to_refresh));
				lastUpdateTime = System.currentTimeMillis();
			}
		}
	}
}

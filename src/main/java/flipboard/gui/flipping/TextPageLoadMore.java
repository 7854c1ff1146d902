/*
 * A TextPage for pulling past the end: it places the icon and label near a corner and flips both
 * as the pull amount crosses loadThreshold.
 */
package flipboard.gui.flipping;

import flipboard.app.R;

public class TextPageLoadMore extends TextPage{
	public static float loadThreshold = 2.1415927F;
	
	public TextPageLoadMore(FlipTransitionBase transition, OpenGLTransitionRenderer renderer) {
		super(transition, renderer);
		setText(transition.getContext().getString(R.string.release_to_load_more));
	}

	
	@Override
	protected final void updateGeometry() {
		super.updateGeometry();
		
		// E.g. a pageHeight of 800, a padding of 10 and an icon height of 40 give -400 + 10 + 20 =
		// -370.
		translateY = (float) pageHeight/-2 + padding + height/2; 

		translateX = pageWidth/-2 + padding + width/2;
	}
	@Override
	protected final void onPullAtEnd(float amount) {
		super.onPullAtEnd(amount);
		if (!enabled)
			return;
		// Text and timing change only when the target actually changes, so repeated pulls on the
		// same side do not restart the animation.
		if (amount < loadThreshold) {
			if (targetAngle != 180) {
				targetAngle = 180;
				setText(renderer.surfaceView.getContext().getString(R.string.pull_to_load_more));
				lastUpdateTime = System.currentTimeMillis();
			}
		} else {
			if (targetAngle != 0) {
				targetAngle = 0;
				setText(renderer.surfaceView.getContext().getString(R.string.release_to_load_more));
				lastUpdateTime = System.currentTimeMillis();
			}
		}
	}
};

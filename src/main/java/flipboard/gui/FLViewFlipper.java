/*
 * ViewFlipper whose detach tolerates an IllegalArgumentException from the framework and then stops
 * auto-flipping itself.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper base of the paged detail views.
 */
public class FLViewFlipper extends ViewFlipper {
    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Some devices throw when the flipper stops its timer after the window is gone.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The super call did not finish, so stopFlipping is called to mark the detached
            // flipper as no longer flipping.
            stopFlipping();
        }
    }
}

/*
 * Tints its drawable with the one colour given to setDefaultColorResource; drawableStateChanged
 * reapplies the tint on every state change, at half alpha while pressed. Until a colour is set the
 * image is drawn untinted.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose icon is tinted with one colour, lighter while pressed.
 */
public class FLChameleonImageView extends ImageView {
    private int defaultColor;
    private boolean hasDefaultColor;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLChameleonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setDefaultColorResource(int colorResId) {
        defaultColor = getResources().getColor(colorResId);
        hasDefaultColor = true;
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        // drawableStateChanged can run during construction, before any colour exists, so the flag
        // keeps the filter off until then.
        if (!hasDefaultColor) {
            return;
        }
        // SRC_IN keeps the icon's shape and replaces its colours with defaultColor.
        setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        // Pressed icons show lighter.
        setImageAlpha(isPressed() ? 128 : 255);
    }
}

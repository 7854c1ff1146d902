package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose icon is tinted: with the default colour normally, with the selected colour
 * while pressed or selected.
 */
public class FLChameleonImageView extends ImageView {
    private int defaultColor;
    private int selectedColor;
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

    public final void setSelectedColorResource(int colorResId) {
        selectedColor = getResources().getColor(colorResId);
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        if (!hasDefaultColor) {
            return;
        }
        int color = (isPressed() || isSelected()) && selectedColor != 0 ? selectedColor : defaultColor;
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}

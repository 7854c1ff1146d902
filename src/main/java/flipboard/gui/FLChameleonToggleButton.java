/*
 * A toggle button in the app typeface whose compound drawables and text are recoloured by
 * updateColors whenever setColors or setChecked runs; isChecked picks the on or off pair. Until
 * setColors is called it keeps its normal look.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import flipboard.service.FlipboardManager;

/**
 * Toggle button in the app's font whose icons and text change colour with its state: one pair of
 * colours while off, another while on (such as grey, then the colour of the service it stands
 * for).
 */
public class FLChameleonToggleButton extends ToggleButton {
    private boolean hasColors;
    private int offColor;
    private int onColor;
    private int offTextColor;
    private int onTextColor;

    public FLChameleonToggleButton(Context context) {
        super(context);
        init();
    }

    public FLChameleonToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLChameleonToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Applies the typeface only outside the layout editor and when the manager and its
        // typeface exist.
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
    }

    /** Sets the icon colour and text colour for the off and on states. */
    public void setColors(int offColor, int onColor, int offTextColor, int onTextColor) {
        this.offColor = offColor;
        this.onColor = onColor;
        this.offTextColor = offTextColor;
        this.onTextColor = onTextColor;
        // setChecked can run before this, even during construction, so the flag stops updateColors
        // from applying colours that have not been given yet.
        hasColors = true;
        updateColors();
    }

    @Override
    public void setChecked(boolean checked) {
        // Recolours after the state changes, so isChecked already returns the new state; a tap
        // goes through toggle, which calls setChecked, so taps recolour too.
        super.setChecked(checked);
        updateColors();
    }

    private void updateColors() {
        if (!hasColors) {
            return;
        }
        boolean checked = isChecked();
        int color = checked ? onColor : offColor;
        // getCompoundDrawables returns the left, top, right and bottom drawables, with null for
        // sides that have none.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                // mutate gives this button its own drawable state, so the filter does not tint
                // other views that share the same drawable resource.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        setTextColor(checked ? onTextColor : offTextColor);
    }
}

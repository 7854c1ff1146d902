/*
 * RelativeLayout subclass that passes each of the three standard view constructors straight
 * through and adds no behaviour of its own.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout base of the app's item and attribution views.
 */
public class FLRelativeLayout extends RelativeLayout {
    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The third constructor passes defStyle to RelativeLayout for styled inflation.
     */
    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

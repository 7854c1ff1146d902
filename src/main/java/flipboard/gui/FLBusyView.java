/*
 * An indeterminate ProgressBar: every constructor turns on indeterminate mode, so the bar always
 * spins rather than showing progress, whether it is built in code or inflated from XML.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning busy indicator.
 */
public class FLBusyView extends ProgressBar {
    public FLBusyView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public FLBusyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}

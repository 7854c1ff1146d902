/*
 * A Button whose every constructor runs init, which applies the app-wide typeface held by
 * FlipboardManager.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import flipboard.service.FlipboardManager;

/**
 * Button in the app's font.
 */
public class FLButton extends Button {
    public FLButton(Context context) {
        super(context);
        init();
    }

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skips the typeface in the layout editor and when the manager or its typeface is not yet
        // set, so the button keeps the default font rather than failing.
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
    }
}

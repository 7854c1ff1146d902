/*
 * Single-line EditText with the search IME action. It can't take focus from touch, and it uses the
 * app-wide typeface when one is loaded.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import flipboard.service.FlipboardManager;

/**
 * The one-line search box of the content drawer, in the app's font. It does not take focus when
 * touched, so a tap reaches its click listener (which opens the search view) at once instead of
 * first bringing up the keyboard here.
 */
public class FLSearchEditText extends EditText {
    public FLSearchEditText(Context context) {
        super(context);
        init();
    }

    public FLSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this after super, so a box built in code and one inflated from XML
     * behave the same.
     */
    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setFocusableInTouchMode(false);
        // The layout editor has no app manager, and before start-up the manager or its typeface
        // may be null; in these cases the default font stays.
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
    }
}

/*
 * Edit field that takes the app's typeface when the shared manager has one. validate(boolean)
 * chooses between MaterialEditText's own validate(), which shows errors, and a silent check of the
 * same validators and character limit.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.service.FlipboardManager;

/**
 * Edit field in the app's font with validators; validate(false) checks them without showing an
 * error.
 */
public class FLEditText extends MaterialEditText {
    public FLEditText(Context context) {
        super(context);
        init();
    }

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Layout previews, and a manager or typeface not yet set up, leave the default font.
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
    }

    /**
     * Checks the text against the validators and the character limit. With showError the first
     * failing validator's message is shown on the field, otherwise nothing changes on screen.
     */
    public final boolean validate(boolean showError) {
        if (showError) {
            // The library's validate() runs the validators and sets the error text, and the
            // character count is checked only when they pass.
            return validate() && isCharactersCountValid();
        }
        CharSequence text = getText();
        boolean isEmpty = text == null || text.length() == 0;
        if (hasValidators()) {
            for (METValidator validator : getValidators()) {
                // Stops at the first failing validator; null text is checked as an empty string,
                // with isEmpty true.
                if (!validator.isValid(text == null ? "" : text, isEmpty)) {
                    return false;
                }
            }
        }
        // Passes only when the length is within the field's character limits.
        return isCharactersCountValid();
    }
}

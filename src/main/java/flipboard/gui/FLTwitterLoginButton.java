/*
 * Twitter SDK login button that switches to the app typeface once the SDK has built it. Every
 * constructor ends in init, so the font is the same however the button is created.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import flipboard.service.FlipboardManager;

/**
 * The Twitter sign-in button in the app's font. Sign-in itself is the Twitter SDK's (a stand-in
 * here that signs nobody in).
 */
public class FLTwitterLoginButton extends TwitterLoginButton {
    public FLTwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLTwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in the layout editor, before FlipboardManager exists, or when the manager has no
     * typeface; the button then keeps the SDK's own font.
     */
    private void init() {
        if (!isInEditMode() && FlipboardManager.instance != null && FlipboardManager.instance.typeface != null) {
            setTypeface(FlipboardManager.instance.typeface);
        }
    }
}

/*
 * Text view for user names that can show a verified badge to the right of the text.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.toolbox.AndroidUtil;

public class UsernameTextView extends FLTextView {

    public UsernameTextView(Context context) {
        super(context);
    }

    public UsernameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the type "vip" shows the badge; any other value, including null, clears the right
     * drawable and sets the drawable padding to 0.
     */
    public void setVerifiedType(String type) {
        int icon = 0;
        if ("vip".equals(type)) {
            icon = R.drawable.ic_verified_account;
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        int padding = 0;
        if (icon != 0) {
            padding = AndroidUtil.toPixelSize(getResources().getDimension(R.dimen.username_drawable_padding), getContext());
        }
        setCompoundDrawablePadding(padding);
    }
}

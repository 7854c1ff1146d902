/*
 * Red banner of one centered white message, built in code; the hosting activity is stored through
 * setActivity, and the static shouldShow decides from the user's "flipboard" account whether the
 * banner belongs on screen.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.Account;
import flipboard.service.User;

/**
 * Banner on the profile asking the user to confirm their email address; the profile hides it once
 * the account reports the address confirmed.
 */
public class ConfirmEmailHeaderView extends LinearLayout {
    FlipboardActivity activity;
    final FLTextView messageView;

    public ConfirmEmailHeaderView(Context context) {
        this(context, null);
    }

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 12dp of padding on every side, converted to pixels for this display.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.brand_red));
        messageView = new FLTextView(context);
        messageView.setTextColor(getResources().getColor(R.color.white));
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("Please confirm your email address. Check your inbox for the confirmation message.");
        addView(messageView);
    }

    public final void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Whether the user has an account whose email address is not confirmed yet.
     */
    public static boolean shouldShow(User user) {
        // Shows only for an account with a profile whose email is not confirmed; a missing account
        // or profile gives false, so no banner; user itself must not be null.
        Account account = user.getAccountForService("flipboard");
        return account != null && account.profile != null && !account.profile.confirmedEmail;
    }
}

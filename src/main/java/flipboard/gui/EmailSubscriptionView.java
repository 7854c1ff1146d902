/*
 * Builds its whole layout in code: a centred vertical column with a title, a message and two
 * full-width buttons, padded 24 dp on every side. createView fills in the title and message and
 * the navFrom value that the create-account button passes on; the sign-in button simply starts
 * LoginActivity.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.util.ActivityUtil;

/**
 * Shown in place of content that needs an account: a title, a message, and buttons to create an
 * account or sign in.
 */
public class EmailSubscriptionView extends LinearLayout {
    FLTextView titleView;
    FLTextView messageView;
    String navFrom;

    public EmailSubscriptionView(Context context) {
        // Delegates so that both constructors build the same children.
        this(context, null);
    }

    public EmailSubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp in pixels, truncated, which is 72 px at density 3.0; the message reuses half of it
        // above and all of it below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        titleView = new FLTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.text_title));
        addView(titleView);

        messageView = new FLTextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.secondary_text));
        // With 72 px padding the message gets 36 px above and 72 px below, spacing it from the
        // title and the buttons.
        messageView.setPadding(0, padding / 2, 0, padding);
        addView(messageView);

        Button createAccount = new FLButton(context);
        createAccount.setText(R.string.create_account_button);
        createAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads navFrom at click time, so a value set after construction, as createView
                // does, is the one passed.
                ActivityUtil.openCreateAccountWithInvite(getContext(), navFrom);
            }
        });
        addView(createAccount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Button signIn = new FLButton(context);
        signIn.setText(R.string.toc_sign_in_text);
        signIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity from the view's context with no extras.
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });
        addView(signIn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A view with the given title and message; navFrom is reported with the sign-up.
     */
    public static EmailSubscriptionView createView(FlipboardActivity activity, String title, String message, String navFrom) {
        // The constructor leaves both texts empty, so they are set here after construction.
        EmailSubscriptionView view = new EmailSubscriptionView(activity);
        view.titleView.setText(title);
        view.messageView.setText(message);
        view.navFrom = navFrom;
        return view;
    }
}

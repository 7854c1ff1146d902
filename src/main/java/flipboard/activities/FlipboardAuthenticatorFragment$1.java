package flipboard.activities;

import android.content.Context;

import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.app.R;
import flipboard.model.FlapObjectResult;

import rx.functions.Action1;

/**
 * Shows a success or failure dialog built from the authorization response.
 */
final class FlipboardAuthenticatorFragment$1 implements Action1 {
    final Context context;

    FlipboardAuthenticatorFragment$1(Context context) {
        this.context = context;
    }

    @Override
    public final void call(Object o) {
        FlapObjectResult response = (FlapObjectResult) o;
        // Failure covers any result whose success flag is false.
        if (response.success) {
            new FLAlertDialog$Builder(context)
                    .setTitle(R.string.authenticator_added_title)
                    .setPositiveButton(R.string.ok_button, null)
                    .create();
        } else {
            new FLAlertDialog$Builder(context)
                    .setTitle(R.string.authenticator_error_title)
                    .setMessage(R.string.authenticator_failed_message)
                    .setPositiveButton(R.string.ok_button, null)
                    .create();
        }
    }
}

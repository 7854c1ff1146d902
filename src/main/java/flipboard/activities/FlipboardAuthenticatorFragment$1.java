package flipboard.activities;

import android.content.Context;

import flipboard.gui.dialog.FLAlertDialog$Builder;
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
                    .setTitle(2131362324)
                    .setPositiveButton(2131362245, null)
                    .create();
        } else {
            new FLAlertDialog$Builder(context)
                    .setTitle(2131362321)
                    .setMessage(2131362320)
                    .setPositiveButton(2131362245, null)
                    .create();
        }
    }
}

package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Builder that keeps platform-style button listeners and builds an FLAlertDialog instead of a
 * plain MaterialDialog.
 */
public class FLAlertDialog$MaterialDialogBuilder extends MaterialDialog.Builder {
    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    DialogInterface.OnClickListener neutralListener = null;

    public FLAlertDialog$MaterialDialogBuilder(Context context) {
        super(context);
        typeface(FlipboardManager.instance.mediumFont, FlipboardManager.instance.typeface);
        titleColor(context.getResources().getColor(R.color.reg_gray_text));
        contentColor(context.getResources().getColor(R.color.reg_gray_text));
    }

    // Build through create() so the dialog is an FLAlertDialog
    @Override
    public final MaterialDialog build() {
        return create();
    }


    /**
     * Without any listener no ButtonCallback is installed, and button presses keep the library's
     * default behaviour.
     */
    public final FLAlertDialog create() {
        // If any of the button listeners are set, install a ButtonCallback that dispatches to them
        if (positiveListener != null || negativeListener != null || neutralListener != null) {
            callback(new MaterialDialog.ButtonCallback() {
                @Override
                public final void onPositive(MaterialDialog dialog) {
                    // Once a listener is set, it alone decides whether the dialog closes; the
                    // dismiss below is skipped.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        return;
                    }

                    // No listener for this button: dismiss here unless autoDismiss is set.
                    if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }

                @Override
                public final void onNegative(MaterialDialog dialog) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        return;
                    }

                    // No listener for this button: dismiss here unless autoDismiss is set.
                    if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }

                @Override
                public final void onNeutral(MaterialDialog dialog) {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        return;
                    }

                    // No listener for this button: dismiss here unless autoDismiss is set.
                    if (!autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
        return new FLAlertDialog(this);
    }
}

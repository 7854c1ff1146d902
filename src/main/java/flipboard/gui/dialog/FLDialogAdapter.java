/*
 * List adapter base that also implements FLDialogResponse by forwarding every dialog callback to
 * an optional listener, so an adapter used inside a dialog can pass clicks on to the code that
 * owns it. Each method does nothing while listener is null, and subclasses can override a callback
 * to handle it themselves.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

import flipboard.toolbox.FLAdapterBase;

public abstract class FLDialogAdapter extends FLAdapterBase implements FLDialogResponse {
    /**
     * Package-private, so only code in this package can assign it; while it is null, callbacks are
     * dropped.
     */
    FLDialogResponse listener = null;

    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        if (listener != null) {
            listener.onPositiveClicked(dialog);
        }
    }

    @Override
    public void onNeutralClicked(DialogFragment dialog) {
        if (listener != null) {
            listener.onNeutralClicked(dialog);
        }
    }

    @Override
    public void onNegativeClicked(DialogFragment dialog) {
        if (listener != null) {
            listener.onNegativeClicked(dialog);
        }
    }

    @Override
    public void onItemSelected(DialogFragment dialog, int position) {
        if (listener != null) {
            listener.onItemSelected(dialog, position);
        }
    }

    @Override
    public void onDialogCanceled(DialogFragment dialog) {
        if (listener != null) {
            listener.onDialogCanceled(dialog);
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        if (listener != null) {
            listener.onDialogDismissed(dialog);
        }
    }
}

/*
 * Callbacks a dialog fragment reports to one listener: the three button clicks, a list item pick
 * with its position, cancellation and dismissal, each receiving the dialog itself.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * What a dialog fragment of the app reports to its listener.
 */
public interface FLDialogResponse {
    void onPositiveClicked(DialogFragment dialog);

    void onNeutralClicked(DialogFragment dialog);

    void onNegativeClicked(DialogFragment dialog);

    void onItemSelected(DialogFragment dialog, int position);

    void onDialogCanceled(DialogFragment dialog);

    void onDialogDismissed(DialogFragment dialog);
}

/*
 * Handles the buttons of the save-failed alert. Try again raises the shared retry priority by one
 * and, when a download is known, reopens the saving dialog. Cancel, or dismissing the alert,
 * detaches the observer from that download so no save follows.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SaveFailedDialogListener extends FLDialogAdapter {
    final SaveFailedRunnable runnable;

    SaveFailedDialogListener(SaveFailedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        // Boost retry priority every time the user retries
        runnable.observer.setPriority(++runnable.outer.retryPriority);
        if (runnable.outer.download != null) {
            ImageSave.showSavingDialog(runnable.outer.activity, runnable.outer.download, runnable.observer);
        }
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialog) {
        // Stop observing the download.
        if (runnable.outer.download != null) {
            runnable.outer.download.removeObserver(runnable.observer);
        }
    }

    @Override
    public final void onDialogCanceled(DialogFragment dialog) {
        // Stop observing the download.
        if (runnable.outer.download != null) {
            runnable.outer.download.removeObserver(runnable.observer);
        }
    }
}

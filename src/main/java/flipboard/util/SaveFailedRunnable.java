/*
 * Shows the save-failed alert when a download fails. If the activity is resumed, it dismisses any
 * saving dialog found by its tag and shows a retry/cancel alert; otherwise nothing is shown.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;

class SaveFailedRunnable implements Runnable {
    final ImageSaveObserver outer;
    final Download$Observer observer;

    SaveFailedRunnable(ImageSaveObserver outer, Download$Observer observer) {
        this.outer = outer;
        this.observer = observer;
    }

    @Override
    public void run() {
        if (outer.activity.resumed) {
            FLDialogFragment dlg = (FLDialogFragment) outer.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (dlg != null) {
                dlg.dismiss();
            }
            FLAlertDialogFragment alert = new FLAlertDialogFragment();
            alert.setTitle(R.string.save_to_downloads_failed_title);
            alert.canceledOnTouchOutside = false;
            alert.setPositiveText(R.string.try_again);
            alert.setNegativeText(R.string.cancel);
            // The listener keeps this runnable to reach both the outer observer's retry state and
            // the observer to reattach.
            alert.listener = new SaveFailedDialogListener(this);

            alert.show(outer.activity.getSupportFragmentManager(), "save_failed");
        }
    }
}

/*
 * Listens to the saving progress dialog; a negative click detaches the save observer, so a
 * download finishing later no longer saves anything.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.Download;
import flipboard.io.Download$Observer;

final class SavingDialogListener extends FLDialogAdapter {
    final Download download;
    final Download$Observer observer;

    SavingDialogListener(Download download, Download$Observer observer) {
        this.download = download;
        this.observer = observer;
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialog) {
        // Stop observing the download.
        download.removeObserver(observer);
    }
}

/*
 * Runs after a save completes without an IOException. It dismisses the saving dialog only when the
 * activity is resumed.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;

class SaveImageErrorRunnable implements Runnable {
    final ImageSaveObserver observer;

    SaveImageErrorRunnable(ImageSaveObserver observer) {
        this.observer = observer;
    }
    @Override
    public void run() {
        if (observer.activity.resumed) {
            DialogFragment dlg = (DialogFragment) observer.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (dlg != null) {
                dlg.dismiss();
            }
        }
        // The success toast is shown whether or not the activity is resumed.
        observer.activity.getToast().show(R.drawable.action_bar_button_toast_success, observer.activity.getString(R.string.save_image_notification_title));
    }
}

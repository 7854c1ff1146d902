package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

import rx.functions.Action1;

/**
 * Shows an error dialog on the activity when section shortening fails.
 */
final class FlapClient$7 implements Action1<Throwable> {
    final FlipboardActivity activity;
    FlapClient$7(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setMessage(R.string.magazine_shorten_url_error);
        dialog.setPositiveText(R.string.button_ok);
        dialog.show(this.activity.getSupportFragmentManager(), "error");
    }

}

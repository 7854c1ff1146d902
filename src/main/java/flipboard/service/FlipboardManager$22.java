/*
 * Holds the manager, service id and activity taken when the relogin dialog is built, and uses them
 * only when the user answers. The login screen is started from that captured activity for the
 * captured service. The manager's reloginDialogShown flag is cleared in the dismiss callback, not
 * in a button handler.
 */
package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Listener of the "sign in again" dialog shown when a service reports that its login expired.
 * The button labelled OK (the negative one) opens the service login screen, Cancel only closes it;
 * when the dialog goes away the manager may show the dialog again for a later expiry.
 */
class FlipboardManager$22 extends FLDialogAdapter {
    final FlipboardManager manager;
    final String serviceId;
    final FlipboardActivity activity;

    FlipboardManager$22(FlipboardManager manager, String serviceId, FlipboardActivity activity) {
        this.manager = manager;
        this.serviceId = serviceId;
        this.activity = activity;
    }

    @Override
    public void onNegativeClicked(DialogFragment dialog) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        intent.putExtra("service", serviceId);
        intent.putExtra("viewSectionAfterSuccess", false);
        activity.startActivity(intent);
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        manager.reloginDialogShown = false;
    }
}

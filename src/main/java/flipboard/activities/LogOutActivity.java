/*
 * Confirms sign-out with a dialog and reports the outcome through the activity result: RESULT_OK
 * after signing out, RESULT_CANCELED otherwise. The screen only hosts the dialog and finishes on
 * confirm, on cancel and on dismissal.
 */
package flipboard.activities;

import flipboard.app.R;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

public class LogOutActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any way out other than confirming reports no sign-out.
        setResult(Activity.RESULT_CANCELED);

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.title = Format.format(getString(R.string.sign_out_message), "Flipboard");
        dialog.setPositiveText(R.string.sign_out);
        dialog.setNegativeText(R.string.cancel);
        dialog.setMessage(R.string.sign_out_subhead);
        dialog.listener = new FLDialogAdapter() {
            @Override
            public final void onPositiveClicked(DialogFragment dialogFragment) {
                setResult(Activity.RESULT_OK);
                dialogFragment.dismiss();
                // Steps run in this order: the manager's sign-out, the service sign-out for the
                // account found under the same service name, closing this screen, the manager's
                // reset, and finally the signed-out notification.
                final FlipboardManager flipboardManager = FlipboardManager.instance;
                FlipboardActivity flipboardActivity = LogOutActivity.this;
                flipboardManager.signOut();
                FlipboardUtil.signOutOfService(flipboardManager.user.getAccountForService("flipboard").userService.userid, flipboardManager.user.userState, "flipboard", true);
                if (flipboardActivity != null) {
                    flipboardActivity.finish();
                }
                flipboardManager.resetAfterSignOut();
                flipboardManager.notifySignedOut();
            }

            @Override
            public final void onNegativeClicked(DialogFragment dialogFragment) {
                // Cancel closes the screen too, which only shows the dialog.
                LogOutActivity.this.finish();
            }

            @Override
            public final void onDialogCanceled(DialogFragment dialogFragment) {
                // After the base handling, a dismissed dialog closes the screen the same way
                // Cancel does.
                super.onDialogCanceled(dialogFragment);
                LogOutActivity.this.finish();
            }
        };

        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public final String getScreenName() {
            return "logout";
    }
}

/*
 * Lets callers on any thread show or close dialog fragments. Each public method returns at once
 * for a null activity, then posts the work to the UI thread through FlipboardManager. Dialogs are
 * found again by fragment tag: a progress dialog shown under a tag is closed by passing the same
 * tag to dismissDialog, and every message dialog uses the tag "message".
 */
package flipboard.service;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;

/**
 * Shows the common dialogs of the sign-in and reading screens on the main thread; nothing is
 * shown for an activity that is gone or paused.
 */
public class DialogHandler {

    /**
     * An alert with a title, a message and an OK button.
     */
    public static void showMessageDialog(final FlipboardActivity activity, final String title, final String message, final boolean cancelable) {
        // The null check runs on the caller's thread, so no runnable is queued for a missing
        // activity; the dialog fields are set later, inside the runnable.
        if (activity == null) {
            return;
        }
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.title = title;
                dialog.message = message;
                dialog.cancelable = cancelable;
                dialog.setPositiveText(R.string.ok);
                // showIfActivityVisible decides whether the dialog appears; to close this dialog,
                // dismissDialog must be given the shared tag "message".
                dialog.showIfActivityVisible(activity, "message");
            }
        });
    }

    /**
     * The generic "something went wrong" alert.
     */
    public static void showErrorDialog(FlipboardActivity activity) {
        if (activity != null) {
            // The string is resolved on the caller's thread, before showMessageDialog hops to the
            // UI thread; no title is passed.
            showMessageDialog(activity, null, activity.getString(R.string.bad_fail_general), true);
        }
    }

    /**
     * The alert shown when a section could not be loaded.
     */
    public static void showLoadFailedDialog(FlipboardActivity activity) {
        if (activity != null) {
            showMessageDialog(activity, null, activity.getString(R.string.sections_load_error), true);
        }
    }

    /**
     * A progress dialog under tag, until dismissDialog(activity, tag).
     */
    public static void showProgressDialog(final FlipboardActivity activity, final String message, final String tag) {
        if (activity == null) {
            return;
        }
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FLProgressDialogFragment dialog = new FLProgressDialogFragment();
                dialog.message = message;
                dialog.showIfActivityVisible(activity, tag);
            }
        });
    }

    /**
     * Closes the fragment under tag on the UI thread; a missing tag, or a fragment that is not a
     * DialogFragment, is ignored.
     */
    public static void dismissDialog(final FlipboardActivity activity, final String tag) {
        if (activity == null) {
            return;
        }
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state.
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        });
    }
}

/*
 * Base dialog fragment that routes show and dismiss calls through main-thread checks and failure
 * handling, forwards cancel and dismiss events to an optional listener, and tags every intent it
 * launches. Instances are retained across configuration changes by default. Subclasses build the
 * actual dialog and read the shared message, listener and canceledOnTouchOutside fields. The
 * attached flag follows onAttach and onDetach, so callers can test whether the fragment currently
 * has a host.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import net.hockeyapp.android.ExceptionHandler;

public abstract class FLDialogFragment extends DialogFragment {

    public String message;
    public FLDialogResponse listener;
    public boolean canceledOnTouchOutside = true;
    public boolean attached;

    public FLDialogFragment() {
        // Retaining the instance keeps message and listener through activity recreation, because
        // these fields are plain members and are never written to the argument bundle.
        setRetainInstance(true);
    }

    public final void setMessage(int messageId) {
        message = FlipboardApplication.instance.getString(messageId);
    }

    public final void showIfActivityVisible(FlipboardActivity activity, String tag) {
        // When the activity is null or its fragments are not resumed, nothing is shown and no
        // error is raised, so the caller cannot tell whether the dialog appeared.
        if (activity != null && activity.fragmentsResumed) {
            this.show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        FlipboardManager.instance.assertMainThread("FLDialogFragment:show");
        try {
            super.show(manager, tag);
        } catch (RuntimeException e) {
            // A show that fails after the manager is destroyed is ignored entirely, with no report
            // and no rethrow.
            if (!manager.isDestroyed()) {
                // rethrow only in debug builds, otherwise just report it
                if (FlipboardManager.instance.debugMode) {
                    throw e;
                } else {
                    ExceptionHandler.saveException(e, null);
                }
            }
        }
    }

    @Override
    public final void dismiss() {
        // Every dismiss goes through the state-loss variant, so dismissing after the host has
        // saved its state does not throw.
        this.dismissAllowingStateLoss();
    }

    @Override
    public final void dismissAllowingStateLoss() {
        FlipboardManager.instance.assertMainThread("FLDialogFragment:dismissAllowingStateLoss");
        // The cast requires the host to be a FlipboardActivity. With no host attached, the dismiss
        // is skipped.
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // The listener is optional. Cancel and dismiss are reported separately, and a cancelled
        // dialog normally also reaches onDismiss afterwards.
        if (listener != null) {
            listener.onDialogCanceled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (listener != null) {
            listener.onDialogDismissed(this);
        }
    }

    @Override
    public void onDestroyView() {
        // detach the dismiss listener so tearing down the view does not report a dismiss
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void startActivity(Intent intent) {
        // Both launch paths add this boolean extra set to true before handing the intent to the
        // superclass.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void onAttach(Activity activity) {
        // attached is updated before the superclass call in both onAttach and onDetach.
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        attached = false;
        super.onDetach();
    }
}

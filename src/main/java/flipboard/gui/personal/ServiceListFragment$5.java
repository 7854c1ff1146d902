package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

/**
 * Signing out of flipboard: the activity finishes before the full logout, which still receives the
 * fragment's activity.
 */
class ServiceListFragment$5 extends FLDialogAdapter {
    final ServiceListFragment fragment;
    final FlipboardActivity activity;
    
    ServiceListFragment$5(ServiceListFragment f, FlipboardActivity a) {
        super();
        fragment = f;
        activity = a;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogfragment)
    {
        dialogfragment.dismiss();
        activity.finish();
        FlipboardManager.instance.signOut((FlipboardActivity)fragment.getActivity());
    }
}

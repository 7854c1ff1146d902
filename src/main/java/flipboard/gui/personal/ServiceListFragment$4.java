package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

/**
 * Used when the reader is disabled: dismisses, logs out of the service, then closes the activity.
 */
class ServiceListFragment$4 extends FLDialogAdapter {
    final ServiceListFragment fragment;
    
    ServiceListFragment$4(ServiceListFragment f){
        fragment = f;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogfragment)
    {
        dialogfragment.dismiss();
        FlipboardManager.instance.logoutOfService(fragment.serviceId);
        (fragment.getActivity()).finish();
    }
}

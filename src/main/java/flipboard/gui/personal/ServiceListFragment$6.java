package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

/**
 * Ordinary sign-out: dismisses, drops only this service, then closes the activity.
 */
class ServiceListFragment$6 extends FLDialogAdapter {

    final ServiceListFragment fragment;
    
    ServiceListFragment$6(ServiceListFragment f) 
    {
        super();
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

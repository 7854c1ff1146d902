package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;

/**
 * Continues the sign-in the user confirmed in the prompt shown for a missing Flipboard account.
 */
class SocialNetworksFragment$2 extends FLDialogAdapter {
    final SocialNetworksFragment fragment;
    final ConfigService service;
    
    SocialNetworksFragment$2(SocialNetworksFragment sn, ConfigService conf)
    {
        this.fragment = sn;
        this.service = conf;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogfragment)
    {
        fragment.signIn(service);
    }
}

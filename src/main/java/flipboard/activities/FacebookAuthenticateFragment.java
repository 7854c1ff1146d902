package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Headless fragment of the sign-in and sign-up screens that runs a Facebook sign-in (argument
 * "fragmentAction": what the sign-in is for). The Facebook SDK is not part of this app, so a
 * sign-in cannot start: the user is told and the screen's cancel listener is called.
 */
public class FacebookAuthenticateFragment extends FlipboardFragment {
    public UsageEvent.EventCategory eventCategory;
    public LoginActivity$LoginInitFrom initFrom;
    public FacebookAuthenticateFragment$CancelListener cancelListener;
    FacebookAuthenticateFragment$FragmentAction fragmentAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentAction = (FacebookAuthenticateFragment$FragmentAction) getArguments().getSerializable("fragmentAction");
        }
    }

    /**
     * Starts the Facebook sign-in; without the SDK it reports that it is not available.
     */
    public final void startLogin() {
        if (getActivity() != null) {
            FLToast.showError(getActivity(), getString(R.string.bad_login_failed));
        }
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}

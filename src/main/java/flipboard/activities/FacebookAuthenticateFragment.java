package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Headless fragment of the sign-in and sign-up screens that runs a Facebook sign-in (argument
 * "fragmentAction": what the sign-in is for) with the Facebook SDK. The token that comes back
 * signs in to the app's account linked to that Facebook account (one is made when there is none);
 * the screen then gets request code 7738 with RESULT_OK. A sign-in that is cancelled or fails
 * calls the cancel listener and answers 7738 with RESULT_CANCELED.
 */
public class FacebookAuthenticateFragment extends FlipboardFragment {
    public UsageEvent.EventCategory eventCategory;
    public LoginActivity$LoginInitFrom initFrom;
    public FacebookAuthenticateFragment$CancelListener cancelListener;
    FacebookAuthenticateFragment$FragmentAction fragmentAction;
    CallbackManager callbackManager;

    /** What the Facebook SDK answers a sign-in with. */
    final FacebookCallback<LoginResult> signInCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            signIn(result.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            finished(Activity.RESULT_CANCELED);
        }

        @Override
        public void onError(FacebookException error) {
            failed(error.getMessage());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentAction = (FacebookAuthenticateFragment$FragmentAction) getArguments().getSerializable("fragmentAction");
        }
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // the app sends no usage events of its own to Facebook
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, signInCallback);
    }

    /**
     * Starts the Facebook sign-in; its screen answers this fragment.
     */
    public final void startLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Signs in to the app with the Facebook token. */
    final void signIn(String token) {
        String from = initFrom != null ? initFrom.name() : null;
        FlipboardManager.instance.loginWithService("facebook", token, null, from, new Observer() {
            @Override
            public void update(Object sender, final Object message, final Object data) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message == FlipboardManager.CreateAccountMessage.SUCCEEDED) {
                            finished(Activity.RESULT_OK);
                        } else {
                            failed(((Flap.ErrorData) data).errorMessage);
                        }
                    }
                });
            }
        });
    }

    final void failed(String message) {
        if (getActivity() != null) {
            FLToast.showError(getActivity(), message != null ? message : getString(R.string.bad_login_failed));
        }
        finished(Activity.RESULT_CANCELED);
    }

    /** The screen gets the outcome as the result of request code 7738. */
    final void finished(int resultCode) {
        if (resultCode != Activity.RESULT_OK && cancelListener != null) {
            cancelListener.onCancel();
        }
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.onActivityResult(7738, resultCode, null);
        }
    }
}

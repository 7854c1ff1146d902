package flipboard.util;

import android.app.Activity;

/**
 * Sign-in with a Google account. Google sign-in is not part of this build: every attempt ends at
 * once, telling the listener that it failed, and no token is ever held.
 */
public class GooglePlusSignInClient {
    static final String NOT_AVAILABLE = "Google sign-in is not available.";

    final Activity activity;
    final int requestFlags;
    final GooglePlusSignInClient$GooglePlusSignInListener listener;

    public GooglePlusSignInClient(Activity activity, int requestFlags, GooglePlusSignInClient$GooglePlusSignInListener listener) {
        this.activity = activity;
        this.requestFlags = requestFlags;
        this.listener = listener;
    }

    public void signIn() {
        connect();
    }

    public void connect() {
        listener.onGooglePlusProgressFinished();
        listener.onGooglePlusSignInFailed(NOT_AVAILABLE);
    }

    public void fetchToken() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public void clearToken(String token) {
        // no token is ever handed out, so none is cached
    }
}

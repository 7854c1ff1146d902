/*
 * Runs one Google sign-in across three threads: connect() on the caller's thread, the account
 * manager callback on the main thread, and fetchToken() on a background thread through
 * FlipboardManager.runInBackground. accountName is the state these steps share, and it is kept
 * between the activity round trips. Every outcome reaches the listener on the UI thread.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;

import java.io.IOException;

import flipboard.service.FlipboardManager;

/**
 * Sign-in with the device's Google account through Google Play services: the account manager's
 * Google account (the user adds one when the device has none), then a token for it from
 * GoogleAuthUtil, handed to the listener. The activity's results come back here: 9000 after an
 * account was added or Play services were installed or updated (connect() again), 7737 after the
 * user granted access (fetchToken() again, in the background).
 */
public class GooglePlusSignInClient {
    /**
     * The "oauth2:" prefix asks GoogleAuthUtil for an OAuth 2.0 access token for the plus-login
     * scope.
     */
    static final String SCOPE = "oauth2:" + Scopes.PLUS_LOGIN;

    final Activity activity;
    final int requestFlags;
    final GooglePlusSignInClient$GooglePlusSignInListener listener;
    /**
     * Null until an account is chosen; it survives between connect() calls, so a retry after
     * request 9000 reuses it.
     */
    String accountName;

    public GooglePlusSignInClient(Activity activity, int requestFlags, GooglePlusSignInClient$GooglePlusSignInListener listener) {
        this.activity = activity;
        this.requestFlags = requestFlags;
        this.listener = listener;
    }

    public void signIn() {
        // Cleared so that a new sign-in takes the device's first Google account again, not one
        // kept from an earlier attempt.
        accountName = null;
        connect();
    }

    /** Takes the device's Google account, or asks the account manager to add one, then fetches its token. */
    public void connect() {
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // With several Google accounts the first is taken; there is no chooser.
        if (accountName == null && accounts.length > 0) {
            accountName = accounts[0].name;
        }
        if (accountName != null) {
            fetchTokenInBackground();
            return;
        }
        // the device has no Google account: the account manager's screen for adding one answers 9000
        accountManager.addAccount(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, null, null, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle result = future.getResult();
                    // A name is present when the authenticator added the account without showing
                    // any screen.
                    accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        fetchTokenInBackground();
                    } else {
                        // Otherwise the bundle holds the add-account screen, started here so that
                        // its result arrives as request 9000.
                        activity.startActivityForResult((Intent) result.getParcelable(AccountManager.KEY_INTENT), 9000);
                    }
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                    // no Google account can be added here
                    failed(e.getMessage());
                }
            }
        }, null);
    }

    private void fetchTokenInBackground() {
        FlipboardManager.instance.runInBackground("GooglePlusSignInClient:fetchToken", new Runnable() {
            @Override
            public void run() {
                fetchToken();
            }
        });
    }

    /** Fetches the account's token; it may block, so it is called off the UI thread. */
    public void fetchToken() {
        try {
            // getToken blocks on the network and throws on the main thread, which is why
            // fetchTokenInBackground calls it off the UI thread.
            final String token = GoogleAuthUtil.getToken(activity, new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE), SCOPE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress ends before the token is handed over, so the listener can hide its
                    // spinner first; the response code is always 0 here.
                    listener.onGooglePlusProgressFinished();
                    listener.onGooglePlusSignInSucceeded(0, token);
                }
            });
        } catch (final GooglePlayServicesAvailabilityException e) {
            // Play services must be installed or updated first: their own dialog offers it
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onGooglePlusProgressFinished();
                    // Request code 9000 sends the install or update result down the same path as
                    // an added account; cancelling the dialog is the only failure reported from
                    // this branch.
                    GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), activity, 9000, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onGooglePlusSignInFailed(e.getMessage());
                        }
                    }).show();
                }
            });
        } catch (UserRecoverableAuthException e) {
            // The consent screen's result comes back as request 7737; the listener hears nothing
            // until fetchToken() runs again.
            activity.startActivityForResult(e.getIntent(), 7737);
        } catch (GoogleAuthException | IOException e) {
            // Other auth errors and network errors end the sign-in as a failure.
            failed(e.getMessage());
        }
    }

    private void failed(final String message) {
        // Posted to the UI thread, so it can be called from the account manager callback and from
        // the background fetch alike.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGooglePlusProgressFinished();
                listener.onGooglePlusSignInFailed(message);
            }
        });
    }

    /** A token that was used is given back, so the next sign-in gets a fresh one. */
    public void clearToken(final String token) {
        FlipboardManager.instance.runInBackground("GooglePlusSignInClient:clearToken", new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs in the background because clearing the token goes through Play
                    // services; a failure is only logged and the listener is not told.
                    GoogleAuthUtil.clearToken(activity, token);
                } catch (GoogleAuthException | IOException e) {
                    Log.mainLog.warn("clearing the Google token failed: %s", e);
                }
            }
        });
    }
}

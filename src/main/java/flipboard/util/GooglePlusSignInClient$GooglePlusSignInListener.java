/*
 * Each callback arrives on the UI thread, and the progress callback comes before the outcome.
 */
package flipboard.util;

/**
 * Told how a Google sign-in went.
 */
public interface GooglePlusSignInClient$GooglePlusSignInListener {
    void onGooglePlusSignInSucceeded(int responseCode, String token);

    void onGooglePlusSignInFailed(String message);

    /** The "connecting" progress has ended, whatever the outcome. */
    void onGooglePlusProgressFinished();
}

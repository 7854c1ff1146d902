package flipboard.activities;

/**
 * Told when a Facebook sign-in ends without a result.
 */
public interface FacebookAuthenticateFragment$CancelListener {
    void onCancel();
}

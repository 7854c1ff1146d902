/*
 * FlipboardManager.login reports SUCCEEDED with the server's answer, FAILED with an error message,
 * or SWITCHAROO with no argument.
 */
package flipboard.service;

/**
 * Outcome of a username/password login, sent to the observer passed to FlipboardManager.login.
 * SWITCHAROO means the credentials belong to another account than the one on this device; the
 * caller may repeat the login with force set.
 */
public enum FlipboardManager$LoginMessage {
    SUCCEEDED,
    FAILED,
    SWITCHAROO,
    CANCELED
}

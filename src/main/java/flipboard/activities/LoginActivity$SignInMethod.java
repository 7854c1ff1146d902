/*
 * Six lowercase sign-in methods; ordinals follow declaration order.
 */
package flipboard.activities;

/**
 * How the user signed in, as reported in usage events.
 */
public enum LoginActivity$SignInMethod {
    flipboard,
    facebook,
    google,
    twitter,
    samsung,
    wechat
}

package flipboard.activities;

/**
 * What a Facebook sign-in is for: signing in to the app's account, or creating one.
 */
public enum FacebookAuthenticateFragment$FragmentAction {
    LOGIN_TO_FLIPBOARD,
    CREATE_FLIPBOARD_ACCOUNT
}

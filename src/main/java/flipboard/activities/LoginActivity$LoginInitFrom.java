/*
 * Two lowercase constants; their ordinals follow declaration order.
 */
package flipboard.activities;

/**
 * Who started a sign-in or sign-up: the app itself, or the "briefing" integration.
 */
public enum LoginActivity$LoginInitFrom {
    flipboard,
    briefing
}

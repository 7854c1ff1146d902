/*
 * Three update choices for the screensaver setting; ordinals follow declaration order.
 */
package flipboard.activities;

/**
 * When the screensaver fetches new stories: on any network, only on wifi, or never.
 */
public enum FlipboardDreamSettings$UpdateType {
    ALWAYS,
    WIFI_ONLY,
    NEVER
}

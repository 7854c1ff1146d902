/*
 * A single constant, whose name() is "interstitialPage".
 */
package flipboard.util;

/**
 * Which metering screen was shown, for usage events.
 */
public enum MeteringHelper$MeteringViewUsageType {
    interstitialPage
}

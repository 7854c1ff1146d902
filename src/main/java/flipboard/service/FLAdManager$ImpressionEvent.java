/*
 * Its lowercased name is sent as the event parameter of impression reports.
 */
package flipboard.service;

/**
 * What an ad impression report says happened to the ad.
 */
public enum FLAdManager$ImpressionEvent {
    IMPRESSION,
    PLAY,
    COMPLETE
}

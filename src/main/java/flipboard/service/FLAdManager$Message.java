/*
 * AD_FAILED is sent with a null value when a query brings no ad.
 */
package flipboard.service;

/**
 * Messages FLAdManager sends to its observers; AD_RECEIVED carries the Ad.
 */
public enum FLAdManager$Message {
    AD_RECEIVED,
    AD_FAILED
}

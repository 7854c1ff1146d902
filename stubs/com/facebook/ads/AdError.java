// Stand-in for com.facebook.ads.AdError (Facebook Audience Network, not served in this shape): an
// error code (g) and message (h), the field names the app reads.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int g;
    public final String h;

    public AdError(int errorCode, String errorMessage) {
        this.g = errorCode;
        this.h = errorMessage;
    }
}

// Stand-in for com.facebook.ads.AdListener (Facebook Audience Network, not served in this shape).
// Every callback has a default: onError reports a failed load, onAdLoaded a loaded ad and
// onAdClicked a click.
package com.facebook.ads;

public interface AdListener {
    default void onError(Ad ad, AdError error) {
    }

    default void onAdLoaded() {
    }

    default void onAdClicked(Ad ad) {
    }
}

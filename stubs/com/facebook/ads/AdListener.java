// Stand-in for com.facebook.ads.AdListener (Facebook Audience Network, not served in this shape).
// The app implements it under two sets of names, so every callback has a default: onError and
// a(Ad, AdError) report a failed load (onError forwards to a(Ad, AdError)), a() a loaded ad and
// a(Ad) a click.
package com.facebook.ads;

public interface AdListener {
    default void onError(Ad ad, AdError error) {
        a(ad, error);
    }

    default void a(Ad ad, AdError error) {
    }

    default void a() {
    }

    default void a(Ad ad) {
    }
}

// Part of the stand-in for the Google Mobile Ads internals (not served by Maven Central): turns
// the app's request into a builder for the request the loader sends.
package com.google.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdRequestFactory {
    public PublisherAdRequest.Builder newRequestBuilder(PublisherAdRequest request) {
        return new PublisherAdRequest.Builder();
    }
}

// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeContentAd.
// OnContentAdLoadedListener (not served by Maven Central): told when a content ad has loaded.
package com.google.ads.formats;

public interface NativeContentAd$OnContentAdLoadedListener {
    void onContentAdLoaded(NativeContentAd contentAd);
}

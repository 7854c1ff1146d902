// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAppInstallAd.
// OnAppInstallAdLoadedListener (not served by Maven Central): told when an app-install ad has
// loaded.
package com.google.ads.formats;

public interface NativeAppInstallAd$OnAppInstallAdLoadedListener {
    void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
}

// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAd (not served by Maven
// Central): a loaded native ad; performClick(String) reports a click on the named asset,
// recordImpression() an impression.
package com.google.ads.formats;

public abstract class NativeAd {
    public abstract void performClick(String assetName);

    public abstract void recordImpression();
}

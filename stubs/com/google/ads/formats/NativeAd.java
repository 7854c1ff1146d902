// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAd (not served by Maven
// Central): a loaded native ad; a(String) reports a click on the named asset, c() an impression.
package com.google.ads.formats;

public abstract class NativeAd {
    public abstract void a(String assetName);

    public abstract void c();
}

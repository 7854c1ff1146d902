// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAppInstallAd (not served by Maven
// Central): the headline, body, call to action, advertiser and main image of a loaded ad.
package com.google.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract String getHeadline();

    public abstract Drawable getImage();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();
}

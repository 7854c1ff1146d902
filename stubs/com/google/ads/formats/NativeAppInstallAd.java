// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAppInstallAd (not served by Maven
// Central): d() headline, f() body, g() call to action, h() advertiser, e() main image.
package com.google.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract String d();

    public abstract Drawable e();

    public abstract String f();

    public abstract String g();

    public abstract String h();
}

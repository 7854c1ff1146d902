// Stand-in for the Google Mobile Ads internal com.google.ads.formats.NativeAppInstallAd (not served by Maven
// Central): d() headline, f() body, g() call to action, h() advertiser, e() main image.
package com.google.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence d();

    public abstract Drawable e();

    public abstract CharSequence f();

    public abstract CharSequence g();

    public abstract CharSequence h();
}

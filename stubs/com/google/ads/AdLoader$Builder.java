// Stand-in for the Google Mobile Ads internal com.google.ads.AdLoader.Builder (not served by Maven
// Central), with the field names the app fills in: a the ad listener, b and c the app-install and
// content ad listeners, d the context, e the request factory, f the ad unit id, g the options.
package com.google.ads;

import android.content.Context;

import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;
import com.google.android.gms.ads.AdListener;

public class AdLoader$Builder {
    public AdListener a;
    public NativeAppInstallAd$OnAppInstallAdLoadedListener b;
    public NativeContentAd$OnContentAdLoadedListener c;
    public final Context d;
    public final AdRequestFactory e;
    public final String f;
    public Object g;

    public AdLoader$Builder(Context context, String adUnitId) {
        this.d = context;
        this.e = new AdRequestFactory();
        this.f = adUnitId;
    }
}

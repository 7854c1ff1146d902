// Stand-in for the Google Mobile Ads internal com.google.ads.AdLoader (not served by Maven
// Central), with the field names the app reads: b the ad listener, c the context, d the ad unit
// id, e the request factory. It loads no ad: a(Bundle), which tells whether a native ad request
// can be sent, always answers no, so the caller reports a failed load.
package com.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;
import com.google.android.gms.ads.AdListener;

public class AdLoader {
    public final AdListener b;
    public final Context c;
    public final String d;
    public final AdRequestFactory e;
    final NativeAppInstallAd$OnAppInstallAdLoadedListener appInstallAdLoadedListener;
    final NativeContentAd$OnContentAdLoadedListener contentAdLoadedListener;

    public AdLoader(Context context, an holder, ag unused, AdRequestFactory requestFactory, AdListener adListener,
                    NativeAppInstallAd$OnAppInstallAdLoadedListener appInstallAdLoadedListener,
                    NativeContentAd$OnContentAdLoadedListener contentAdLoadedListener, String adUnitId, Object options) {
        this.c = context;
        this.e = requestFactory;
        this.b = adListener;
        this.appInstallAdLoadedListener = appInstallAdLoadedListener;
        this.contentAdLoadedListener = contentAdLoadedListener;
        this.d = adUnitId;
    }

    /**
     * Adds the native ad extras to the request bundle when native ads can be requested; no ad
     * network is available, so it never can.
     */
    public boolean a(Bundle extras) {
        return false;
    }
}

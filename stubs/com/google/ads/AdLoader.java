// Stand-in for the Google Mobile Ads internal com.google.ads.AdLoader (not served by Maven
// Central), with the fields the app reads: the ad listener, the context, the ad unit id and the
// request factory. It loads no ad: addNativeExtras(Bundle), which tells whether a native ad
// request can be sent, always answers no, so the caller reports a failed load.
package com.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;
import com.google.android.gms.ads.AdListener;

public class AdLoader {
    public final AdListener adListener;
    public final Context context;
    public final String adUnitId;
    public final AdRequestFactory requestFactory;
    final NativeAppInstallAd$OnAppInstallAdLoadedListener appInstallAdLoadedListener;
    final NativeContentAd$OnContentAdLoadedListener contentAdLoadedListener;

    public AdLoader(Context context, an holder, ag unused, AdRequestFactory requestFactory, AdListener adListener,
                    NativeAppInstallAd$OnAppInstallAdLoadedListener appInstallAdLoadedListener,
                    NativeContentAd$OnContentAdLoadedListener contentAdLoadedListener, String adUnitId, Object options) {
        this.context = context;
        this.requestFactory = requestFactory;
        this.adListener = adListener;
        this.appInstallAdLoadedListener = appInstallAdLoadedListener;
        this.contentAdLoadedListener = contentAdLoadedListener;
        this.adUnitId = adUnitId;
    }

    /**
     * Adds the native ad extras to the request bundle when native ads can be requested; no ad
     * network is available, so it never can.
     */
    public boolean addNativeExtras(Bundle extras) {
        return false;
    }
}

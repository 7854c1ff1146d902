// Stand-in for the Google Mobile Ads internal com.google.ads.AdLoader.Builder (not served by Maven
// Central), with the fields the app fills in: the ad listener, the app-install and content ad
// listeners, the context, the request factory, the ad unit id and the options.
package com.google.ads;

import android.content.Context;

import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;
import com.google.android.gms.ads.AdListener;

public class AdLoader$Builder {
    public AdListener adListener;
    public NativeAppInstallAd$OnAppInstallAdLoadedListener appInstallAdLoadedListener;
    public NativeContentAd$OnContentAdLoadedListener contentAdLoadedListener;
    public final Context context;
    public final AdRequestFactory requestFactory;
    public final String adUnitId;
    public Object options;

    public AdLoader$Builder(Context context, String adUnitId) {
        this.context = context;
        this.requestFactory = new AdRequestFactory();
        this.adUnitId = adUnitId;
    }
}

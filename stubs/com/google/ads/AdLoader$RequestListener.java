// Stand-in for the Google Mobile Ads internal com.google.ads.AdLoader.RequestListener (not served
// by Maven Central): listens to the ad view that carries a native ad request. Native ad content
// would arrive as app events; none is decoded, and failures go to the loader's listener.
package com.google.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdLoader$RequestListener extends AdListener implements AppEventListener {
    final AdLoader loader;
    final PublisherAdView adView;

    public AdLoader$RequestListener(AdLoader loader, PublisherAdView adView) {
        this.loader = loader;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (loader.adListener != null) {
            loader.adListener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public void onAppEvent(String name, String info) {
    }
}

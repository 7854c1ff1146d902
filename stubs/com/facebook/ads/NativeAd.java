// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network in this shape is not served by
// Maven Central), with the fields and methods the app uses: the listener, the loaded ad content,
// the placement id, loadAd() and isAdLoaded(). It loads no ad: every load reports "no fill" to the
// listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.a.ac;

import java.util.List;

/**
 * No ad is ever loaded here: loadAd always clears the content and reports NO_FILL, so isAdLoaded
 * stays false, and registerViewForInteraction only keeps the views, unlike the Audience Network
 * SDK.
 */
public class NativeAd implements Ad, ac {
    public AdListener adListener;
    public Content adContent;
    public final String placementId;

    private final Context context;
    private View registeredView;
    private List<View> clickableViews;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Loads the ad. No ad network is reachable, so the listener is told there is no fill.
     */
    public void loadAd() {
        adContent = null;
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    /**
     * True once an ad has been loaded.
     */
    public boolean isAdLoaded() {
        return adContent != null;
    }

    @Override
    public void registerViewForInteraction(List<View> clickableViews, View view) {
        this.clickableViews = clickableViews;
        this.registeredView = view;
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registerViewForInteraction(clickableViews, view);
    }

    /**
     * Texts and image of a loaded ad: title, body, call to action, social context and the cover
     * image.
     */
    public static class Content {
        public String title;
        public String body;
        public String callToAction;
        public String socialContext;
        public NativeAd$Image coverImage;
    }
}

// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network in this shape is not served by
// Maven Central), with the field and method names the app uses: a is the listener, b_2 the loaded
// ad content, c_2 the placement id, a() loads and b() tells whether an ad is loaded. It loads no
// ad: every load reports "no fill" to the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.a.ac;

import java.util.List;

public class NativeAd implements Ad, ac {
    public AdListener a;
    public Content b_2;
    public final String c_2;

    private final Context context;
    private View registeredView;
    private List<View> clickableViews;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.c_2 = placementId;
    }

    /**
     * Loads the ad. No ad network is reachable, so the listener is told there is no fill.
     */
    public void a() {
        b_2 = null;
        if (a != null) {
            a.onError(this, AdError.NO_FILL);
        }
    }

    /**
     * True once an ad has been loaded.
     */
    public boolean b() {
        return b_2 != null;
    }

    @Override
    public void a(List<View> clickableViews, View view) {
        this.clickableViews = clickableViews;
        this.registeredView = view;
    }

    @Override
    public void a(View view, List<View> clickableViews) {
        a(clickableViews, view);
    }

    /**
     * Texts and image of a loaded ad: a title, b_2 body, c call to action, d social context and
     * e the cover image.
     */
    public static class Content {
        public String a;
        public String b_2;
        public String c;
        public String d;
        public NativeAd$Image e;
    }
}

// Stand-in for com.facebook.ads.NativeAd.Image (Facebook Audience Network, not served in this
// shape): an image URL (a) with its width (b) and height (c).
package com.facebook.ads;

public class NativeAd$Image {
    public final String a;
    public final int b;
    public final int c;

    public NativeAd$Image(String url, int width, int height) {
        this.a = url;
        this.b = width;
        this.c = height;
    }
}

// Stand-in for com.facebook.ads.NativeAd.Image (Facebook Audience Network, not served in this
// shape): an image URL with its width and height.
package com.facebook.ads;

public class NativeAd$Image {
    public final String url;
    public final int width;
    public final int height;

    public NativeAd$Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}

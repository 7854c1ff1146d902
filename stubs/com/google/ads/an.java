// Stand-in for the Google Mobile Ads internal type com.google.ads.an (internal classes are not
// served by Maven Central): the context holder an AdLoader is built with.
package com.google.ads;

import android.content.Context;

public class an {
    final Context context;

    public an(Context context) {
        this.context = context;
    }
}

// Stand-in for the Facebook Audience Network internal type com.facebook.ads.a.ac (not served in
// this shape): registers the view of a shown native ad and the child views that act as its click
// targets, in either argument order.
package com.facebook.ads.a;

import android.view.View;

import java.util.List;

public interface ac {
    void registerViewForInteraction(List<View> clickableViews, View view);

    void registerViewForInteraction(View view, List<View> clickableViews);
}

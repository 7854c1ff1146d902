// Stand-in for com.facebook.ads.Ad (Facebook Audience Network in this shape is not served by Maven
// Central): an ad object.
package com.facebook.ads;

public interface Ad {
}

// Stand-in for the Google Mobile Ads internal type com.google.ads.ag (internal classes are not
// served by Maven Central), passed to the AdLoader constructor.
package com.google.ads;

public class ag {
}

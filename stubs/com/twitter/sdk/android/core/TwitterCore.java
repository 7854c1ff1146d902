// Stand-in for com.twitter.sdk.android.core.TwitterCore (not served by Maven Central): the Fabric
// kit that holds the auth configuration. It signs nobody in.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}

// Stand-in for com.twitter.sdk.android.core.TwitterSession (not served by Maven Central), with the
// field names the app reads: a is the auth token, b the numeric user id, c the screen name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final TwitterAuthToken a;
    public final long b;
    public final String c;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.a = authToken;
        this.b = userId;
        this.c = userName;
    }
}

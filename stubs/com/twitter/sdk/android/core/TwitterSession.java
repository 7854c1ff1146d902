// Stand-in for com.twitter.sdk.android.core.TwitterSession (not served by Maven Central), with the
// fields the app reads: the auth token, the numeric user id and the screen name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    public final TwitterAuthToken authToken;
    public final long userId;
    public final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }
}

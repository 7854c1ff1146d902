// Stand-in for com.twitter.sdk.android.core.Callback (not served by Maven Central): receives the
// outcome of a Twitter request or sign-in.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

// Stand-in for com.twitter.sdk.android.core.Result (not served by Maven Central): the value a
// successful Twitter call delivers.
package com.twitter.sdk.android.core;

public class Result<T> {
    /**
     * Twitter Kit's Result also carries the HTTP response.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

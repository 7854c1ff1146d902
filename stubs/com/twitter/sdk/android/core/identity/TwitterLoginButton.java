// Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton (not served by Maven
// Central): a plain button that keeps the sign-in callback. Without the Twitter service it signs
// nobody in, so the callback is never called.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    public Callback<TwitterSession> getCallback() {
        return callback;
    }

    /**
     * Results of the Twitter sign-in activity would arrive here; no such activity is started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for com.layer.sdk.messaging.Actor (Layer SDK, not served by Maven Central): the sender
// of a message.
package com.layer.sdk.messaging;

public class Actor {
    private final String userId;

    public Actor(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

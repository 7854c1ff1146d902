// Stand-in for com.layer.sdk.messaging.LayerObject (Layer SDK, not served by Maven Central): a
// conversation or a message.
package com.layer.sdk.messaging;

public abstract class LayerObject {
    public enum Type {
        CONVERSATION,
        MESSAGE
    }

    public abstract Type getType();
}

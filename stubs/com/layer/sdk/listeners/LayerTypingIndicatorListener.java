// Stand-in for com.layer.sdk.listeners.LayerTypingIndicatorListener (Layer SDK, not served by
// Maven Central): typing states a participant can send to a conversation.
package com.layer.sdk.listeners;

public interface LayerTypingIndicatorListener {
    enum TypingIndicator {
        STARTED,
        PAUSED,
        FINISHED
    }
}

// Stand-in for com.layer.sdk.listeners.LayerChangeEventListener (Layer SDK, not served by Maven
// Central): receives batches of conversation and message changes; the BackgroundThread kind
// receives them on the client's sync thread.
package com.layer.sdk.listeners;

import com.layer.sdk.changes.LayerChangeEvent;

public interface LayerChangeEventListener {
    interface BackgroundThread extends LayerChangeEventListener {
        void onEventAsync(LayerChangeEvent event);
    }
}

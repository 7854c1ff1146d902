// Stand-in for com.layer.sdk.listeners.LayerConnectionListener (Layer SDK, not served by Maven
// Central): connection state of the chat client.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerConnectionListener {
    void onConnectionConnected(LayerClient client);

    void onConnectionDisconnected(LayerClient client);

    void onConnectionError(LayerClient client, LayerException exception);
}

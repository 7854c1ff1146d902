// Stand-in for com.layer.sdk.messaging.MessagePart (Layer SDK, not served by Maven Central): typed
// content of a message. The in-memory client keeps all content local, so a download completes at
// once.
package com.layer.sdk.messaging;

import com.layer.sdk.listeners.LayerProgressListener;

public class MessagePart {
    private final String mimeType;
    private final byte[] data;

    public MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Callbacks run on the caller's thread before this returns, whereas the Layer SDK downloads in
     * the background.
     */
    public void download(LayerProgressListener listener) {
        listener.onProgressStart(this, LayerProgressListener.Operation.DOWNLOAD);
        listener.onProgressUpdate(this, LayerProgressListener.Operation.DOWNLOAD, data.length);
        listener.onProgressComplete(this, LayerProgressListener.Operation.DOWNLOAD);
    }
}

// Stand-in for com.layer.sdk.listeners.LayerProgressListener (Layer SDK, not served by Maven
// Central): progress of a message part transfer.
package com.layer.sdk.listeners;

import com.layer.sdk.messaging.MessagePart;

public interface LayerProgressListener {
    enum Operation {
        DOWNLOAD,
        UPLOAD
    }

    void onProgressStart(MessagePart part, Operation operation);

    void onProgressUpdate(MessagePart part, Operation operation, long transferredBytes);

    void onProgressComplete(MessagePart part, Operation operation);

    void onProgressError(MessagePart part, Operation operation, Throwable cause);
}

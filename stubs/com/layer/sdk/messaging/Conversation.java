// Stand-in for com.layer.sdk.messaging.Conversation (Layer SDK, not served by Maven Central): a
// conversation kept by the in-memory client. Sending a message, changing metadata and deleting
// are synced by the client, which then reports the changes to its event listeners.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Conversation extends LayerObject {
    private final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
    private final SyncEngine engine;
    private final List<String> participants;
    private final Map<String, Object> metadata = new ConcurrentHashMap<>();
    final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    boolean persisted;
    volatile boolean deleted;
    LayerTypingIndicatorListener.TypingIndicator typingIndicator = LayerTypingIndicatorListener.TypingIndicator.FINISHED;

    Conversation(SyncEngine engine, List<String> participants) {
        this.engine = engine;
        this.participants = Collections.unmodifiableList(participants);
    }

    @Override
    public Type getType() {
        return Type.CONVERSATION;
    }

    public Uri getId() {
        return id;
    }

    public List<String> getParticipants() {
        return participants;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void putMetadataAtKeyPath(String keyPath, String value) {
        metadata.put(keyPath, value);
        engine.updateMetadata(this);
    }

    public Message getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void delete(LayerClient.DeletionMode deletionMode) {
        // The mode is ignored, so LOCAL acts just as ALL_PARTICIPANTS does, whereas in Layer LOCAL
        // deletes only on this device.
        engine.delete(this);
    }

    public void send(Message message) {
        engine.send(this, message);
    }

    public void send(LayerTypingIndicatorListener.TypingIndicator indicator) {
        // The indicator is only stored, and unlike in Layer, other participants are not told.
        typingIndicator = indicator;
    }
}

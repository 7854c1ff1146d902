// Stand-in for com.layer.sdk.messaging.Message (Layer SDK, not served by Maven Central): a chat
// message; it counts as sent once the in-memory client has synced it into its conversation.
package com.layer.sdk.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Message extends LayerObject {
    private final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
    private final List<MessagePart> parts;
    private final MessageOptions options;
    Conversation conversation;
    Actor sender;
    volatile boolean sent;

    public Message(MessageOptions options, List<MessagePart> parts) {
        this.options = options;
        this.parts = Collections.unmodifiableList(parts);
    }

    @Override
    public Type getType() {
        return Type.MESSAGE;
    }

    public Uri getId() {
        return id;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Actor getSender() {
        return sender;
    }

    public boolean isSent() {
        return sent;
    }

    public MessageOptions getOptions() {
        return options;
    }
}

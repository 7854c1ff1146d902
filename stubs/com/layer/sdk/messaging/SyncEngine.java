// Part of the stand-in for the Layer SDK (not served by Maven Central): the in-memory chat store
// behind LayerClient. It keeps conversations and their messages, and every send, metadata change
// or deletion is synced on its own thread a moment later (as a server round trip would be), then
// reported as one change event to the registered event listeners; a sent message is reported
// once more when the other participants have received it.
package com.layer.sdk.messaging;

import com.layer.sdk.changes.LayerChange;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class SyncEngine {
    private static final long SYNC_DELAY_MS = 100;
    private static final long DELIVERY_DELAY_MS = 500;

    private final List<Conversation> conversations = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService syncThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "layer-sync");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * A new conversation of the signed-in user and the given participants; it is stored once its
     * first message is sent.
     */
    public Conversation newConversation(String[] participantIds) {
        List<String> participants = new ArrayList<>();
        if (userId != null) {
            participants.add(userId);
        }
        for (String participantId : participantIds) {
            if (!participants.contains(participantId)) {
                participants.add(participantId);
            }
        }
        return new Conversation(this, participants);
    }

    public Conversation getConversation(android.net.Uri id) {
        for (Conversation conversation : conversations) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    public List<Conversation> getConversations() {
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (!conversation.deleted) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * The stored conversations whose participants are exactly the signed-in user and the given
     * ones.
     */
    public List<Conversation> getConversationsWithParticipants(String[] participantIds) {
        HashSet<String> wanted = new HashSet<>(Arrays.asList(participantIds));
        if (userId != null) {
            wanted.add(userId);
        }
        List<Conversation> result = new ArrayList<>();
        for (Conversation conversation : getConversations()) {
            if (new HashSet<>(conversation.getParticipants()).equals(wanted)) {
                result.add(conversation);
            }
        }
        return result;
    }

    public List<Message> getMessages(Conversation conversation) {
        if (conversation == null) {
            return Collections.emptyList();
        }
        synchronized (conversation.messages) {
            return new ArrayList<>(conversation.messages);
        }
    }

    public Message newMessage(MessageOptions options, MessagePart... parts) {
        return new Message(options, Arrays.asList(parts));
    }

    void send(final Conversation conversation, final Message message) {
        if (message.conversation != null) {
            return;
        }
        message.conversation = conversation;
        message.sender = new Actor(userId);
        sync(new Runnable() {
            @Override
            public void run() {
                List<LayerChange> changes = new ArrayList<>();
                if (!conversation.persisted) {
                    conversation.persisted = true;
                    conversations.add(conversation);
                    changes.add(new LayerChange(LayerChange.Type.INSERT, conversation));
                } else {
                    changes.add(new LayerChange(LayerChange.Type.UPDATE, conversation));
                }
                conversation.messages.add(message);
                message.sent = true;
                changes.add(new LayerChange(LayerChange.Type.INSERT, message));
                deliver(changes);
                // a moment later the other participants' devices report the message delivered
                syncThread.schedule(new Runnable() {
                    @Override
                    public void run() {
                        deliver(Collections.singletonList(new LayerChange(LayerChange.Type.UPDATE, message)));
                    }
                }, DELIVERY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    void updateMetadata(final Conversation conversation) {
        sync(new Runnable() {
            @Override
            public void run() {
                if (conversation.persisted) {
                    deliver(Collections.singletonList(new LayerChange(LayerChange.Type.UPDATE, conversation)));
                }
            }
        });
    }

    void delete(final Conversation conversation) {
        sync(new Runnable() {
            @Override
            public void run() {
                conversation.deleted = true;
                conversations.remove(conversation);
                if (conversation.persisted) {
                    deliver(Collections.singletonList(new LayerChange(LayerChange.Type.DELETE, conversation)));
                }
            }
        });
    }

    private void sync(Runnable change) {
        syncThread.schedule(change, SYNC_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void deliver(List<LayerChange> changes) {
        LayerChangeEvent event = new LayerChangeEvent(changes);
        for (LayerChangeEventListener listener : eventListeners) {
            // Only BackgroundThread listeners get the event here, on the sync thread, whereas the
            // Layer SDK also notifies its other change listeners, on the main thread.
            if (listener instanceof LayerChangeEventListener.BackgroundThread) {
                ((LayerChangeEventListener.BackgroundThread) listener).onEventAsync(event);
            }
        }
    }
}

// Stand-in for com.layer.sdk.LayerClient (the Layer chat SDK is not served by Maven Central): a
// small working chat client over an in-memory store (SyncEngine) shared by the process. Signing
// in follows Layer's handshake: authenticate() connects if needed and issues a challenge nonce;
// the app answers it with an identity token from its server, and the user id named in that
// token becomes the signed-in user. Listeners registered here get connection, sign-in and change
// callbacks.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.messaging.SyncEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerClient {
    /**
     * Conversations and messages live only in this in-memory store, which every client in the
     * process shares and which is lost when the process ends, whereas the Layer SDK keeps them on
     * disk and syncs them with its servers.
     */
    private static final SyncEngine STORE = new SyncEngine();

    public enum DeletionMode {
        ALL_PARTICIPANTS,
        LOCAL
    }

    public static class Options {
        private String googleCloudMessagingSenderId;

        public Options googleCloudMessagingSenderId(String senderId) {
            this.googleCloudMessagingSenderId = senderId;
            return this;
        }
    }

    private final Context context;
    private final String appId;
    private final Options options;
    private final List<LayerConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile String pendingNonce;

    private LayerClient(Context context, String appId, Options options) {
        this.context = context;
        this.appId = appId;
        this.options = options;
    }

    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClient(context, appId, options);
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void unregisterConnectionListener(LayerConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        STORE.registerEventListener(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        STORE.unregisterEventListener(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Connecting only sets a flag and tells the listeners at once, with no network connection
     * made, whereas Layer connects to its servers asynchronously.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (LayerConnectionListener listener : connectionListeners) {
            listener.onConnectionConnected(this);
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        for (LayerConnectionListener listener : connectionListeners) {
            listener.onConnectionDisconnected(this);
        }
    }

    /**
     * Starts signing in: connects first when needed, then sends the listeners a challenge nonce.
     */
    public void authenticate() {
        if (!connected) {
            connect();
        }
        if (authenticated || pendingNonce != null) {
            return;
        }
        pendingNonce = UUID.randomUUID().toString();
        for (LayerAuthenticationListener listener : authenticationListeners) {
            listener.onAuthenticationChallenge(this, pendingNonce);
        }
    }

    /**
     * Completes signing in with the identity token the app's server issued for the challenge.
     * The user is the token's "prn" claim (a JSON web token), or the token itself when it is not
     * one.
     */
    public void answerAuthenticationChallenge(String identityToken) {
        pendingNonce = null;
        if (identityToken == null || identityToken.length() == 0) {
            for (LayerAuthenticationListener listener : authenticationListeners) {
                listener.onAuthenticationError(this, new LayerException("Missing identity token"));
            }
            return;
        }
        // The token's signature, nonce and app id are not checked here, whereas Layer's servers
        // verify the identity token against the challenge before the user is signed in.
        String userId = userIdFromToken(identityToken);
        STORE.setUserId(userId);
        authenticated = true;
        for (LayerAuthenticationListener listener : authenticationListeners) {
            listener.onAuthenticated(this, userId);
        }
    }

    private static String userIdFromToken(String identityToken) {
        String[] sections = identityToken.split("\\.");
        if (sections.length == 3) {
            try {
                String payload = new String(Base64.decode(sections[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
                String principal = new JSONObject(payload).optString("prn", null);
                if (principal != null) {
                    return principal;
                }
            } catch (IllegalArgumentException | JSONException | java.io.UnsupportedEncodingException e) {
                // not a readable web token: the token itself names the user
            }
        }
        return identityToken;
    }

    public String getAuthenticatedUserId() {
        return authenticated ? STORE.getUserId() : null;
    }

    public Conversation getConversation(Uri id) {
        return STORE.getConversation(id);
    }

    public List<Conversation> getConversations() {
        return STORE.getConversations();
    }

    public List<Conversation> getConversationsWithParticipants(String[] participantIds) {
        return STORE.getConversationsWithParticipants(participantIds);
    }

    public Conversation newConversation(String[] participantIds) {
        return STORE.newConversation(participantIds);
    }

    public List<Message> getMessages(Conversation conversation) {
        return STORE.getMessages(conversation);
    }

    public Message newMessage(MessageOptions options, MessagePart[] parts) {
        return STORE.newMessage(options, parts);
    }

    public Message newMessage(MessagePart[] parts) {
        return STORE.newMessage(new MessageOptions(), parts);
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }
}

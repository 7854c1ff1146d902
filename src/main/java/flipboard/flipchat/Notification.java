/*
 * Pairs a conversation with one of its messages as a JSON-serializable value whose equality and
 * hash both cover the two fields.
 */
package flipboard.flipchat;

import flipboard.json.JsonSerializable;

public class Notification extends JsonSerializable {
    public FLConversation conversation;

    public FLMessage message;

    public Notification(FLConversation conversation, FLMessage message) {
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Notification) {
            return message.equals(((Notification) o).message) && conversation.equals(((Notification) o).conversation);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as message * 31 + conversation, with null counting as 0, so
        // notifications equal under equals also share a hash.
        return (message != null ? message.hashCode() : 0) * 31 +
                (conversation != null ? conversation.hashCode() : 0);
    }
}

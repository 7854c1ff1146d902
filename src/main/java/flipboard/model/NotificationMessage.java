/*
 * Carries the fields of one push notification and a nested Group that gives its kind and actor.
 * isOfKnownType checks the group's type against two kinds. Actor.isMuted builds a
 * UserState.MutedAuthor from the actor and asks the signed-in user's state whether that author is
 * muted everywhere.
 */
package flipboard.model;

import android.content.Context;

import flipboard.service.FlipboardManager;
import flipboard.service.User;

/**
 * A push notification as it arrives (the push extras one-to-one), with the group of activity it
 * reports (who followed you, what was shared with you).
 */
public class NotificationMessage {

    public String uid;
    public String alert;
    public String actionURL;
    public String ignoreUid;
    public String smallImage;
    public String largeImage;
    public long dateSent;
    public long expireAt;
    public String usage_event_type;
    public String flab_cell_id;
    public String flab_experiment_id;
    public String pinnedItemId;
    /**
     * Initialised so a message built in code starts with an empty group; isOfKnownType still
     * checks for null.
     */
    public Group group = new Group();

    /** The text the notification shows. */
    public String getTitle(Context context) {
        // Returns the alert text as it is; the context is not consulted.
        return alert;
    }

    /** A follow or share notification, the kinds that are grouped. */
    public boolean isOfKnownType() {
        // Uses an exact, case-sensitive match; a null group or type gives false.
        return group != null && ("followedYou".equals(group.type) || "sharedWithYou".equals(group.type));
    }

    /**
     * What the notification reports: its kind and the user who caused it.
     */
    public static class Group {

        public String type;
        public Actor actor;
    }

    /**
     * The user who caused a notification.
     */
    public static class Actor {

        public String userid;
        public String username;
        public String name;
        public String service;
        public String image;

        /** Whether the user has muted this author. */
        public boolean isMuted() {
            // With no signed-in user, or no loaded state, nobody counts as muted.
            User user = FlipboardManager.instance.user;
            if (user == null || user.userState == null) {
                return false;
            }
            UserState.MutedAuthor author = new UserState.MutedAuthor();
            author.authorID = userid;
            author.authorUsername = username;
            // A missing service is treated as "flipboard", so the author matches entries stored
            // under that service name.
            author.serviceName = service != null ? service : "flipboard";
            // A null section id means only the global mute list is checked, not the per-section
            // lists.
            return user.userState.isAuthorMuted(author, null);
        }
    }
}

/*
 * Splits the items by isRead into two lists of social ids and posts them with the section id
 * through the ObjectRequest path, so one call can mark some items read and others unread.
 */
package flipboard.service;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server which items of a section are read or unread, by each item's isRead:
 * POST /v1/social/markRead (sectionid, read=oid..., unread=oid...).
 */
public class Flap$ReadRequest extends Flap$ObjectRequest {

    public Flap$ReadRequest(Flap flap, User user) {
        super(flap, user, false);
    }

    public final void submit(String sectionId, List<FeedItem> items, Flap$TypedResultObserver observer) {
        List<String> read = new ArrayList<>();
        List<String> unread = new ArrayList<>();
        // Example: item a (read) and item b (unread) give read=[a] and unread=[b]; how each list
        // is written into the form is up to Flap.appendParams.
        for (FeedItem item : items) {
            (item.isRead ? read : unread).add(item.getSocialId());
        }
        send(flap.buildUrl("/v1/social/markRead", user), formBody("sectionid", sectionId, "read", read, "unread", unread), observer);
    }
}

/*
 * Sends the flag as a form through the ObjectRequest path; parameters whose value is null, such as
 * the comment id when the whole item is flagged, are left out by formBody.
 */
package flipboard.service;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;

/**
 * Reports an item, or one comment on it, to the server: POST /v1/social/flagItem (oid, url,
 * section, commentid, type).
 */
class Flap$FlagRequest extends Flap$ObjectRequest {

    Flap$FlagRequest(Flap flap, User user) {
        super(flap, user, true);
    }

    /**
     * item must not be null, since its social id and url are read directly.
     */
    final void flag(Section section, FeedItem item, Commentary commentary, String type, Flap$TypedResultObserver observer) {
        send(flap.buildUrl("/v1/social/flagItem", user), formBody(
                "oid", item.getSocialId(),
                "url", item.sourceURL,
                "section", section != null ? section.tocSection.remoteid : null,
                "commentid", commentary != null ? commentary.id : null,
                "type", type), observer);
    }
}

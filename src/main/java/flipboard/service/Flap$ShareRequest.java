/*
 * The section, item and navigation source are fixed at construction and turned into a form when
 * submit is called. A null section or navFrom leaves its parameter out, and the reply goes through
 * the ObjectRequest path.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Shares an item with the user's followers through the server, without a message:
 * POST /v1/social/share (oid, service, sectionid, nav_from).
 */
public class Flap$ShareRequest extends Flap$ObjectRequest {
    final Section section;
    final FeedItem item;
    final UsageEvent.SocialActionNavFrom navFrom;

    public Flap$ShareRequest(Flap flap, User user, Section section, FeedItem item, UsageEvent.SocialActionNavFrom navFrom) {
        super(flap, user, true);
        this.section = section;
        this.item = item;
        this.navFrom = navFrom;
    }

    public final void submit(Flap$TypedResultObserver observer) {
        // navFrom is sent as its enum constant name, and the item's service and social id are
        // always read, so item must not be null.
        send(flap.buildUrl("/v1/social/share", user), formBody(
                "oid", item.getSocialId(),
                "service", item.service,
                "sectionid", section != null ? section.tocSection.remoteid : null,
                "nav_from", navFrom != null ? navFrom.name() : null), observer);
    }
}

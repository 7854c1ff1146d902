/*
 * Static helpers that build usage events from a section, a feed item, a URL or the current user's
 * magazines, and that map navigation-source names onto the UsageEvent enum. Each builder creates
 * and fills an event and returns it without submitting it, so the caller decides when to send.
 * Item events also gather the magazines that earlier flips of the item linked to, and, for
 * paywalled services, the user's entitlement and subscription level.
 */
package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

import java.util.HashSet;
import java.util.Set;

public class UsageHelper {

    /**
     * Three names are mapped to SectionNavFrom enum names; any other value, including null, is
     * returned unchanged.
     */
    public static String mapSectionNavFrom(String sectionNavFrom) {
        if ("masthead".equals(sectionNavFrom)) {
            sectionNavFrom = UsageEvent.SectionNavFrom.fast_section_switcher.name();
        } else if ("contentGuide".equals(sectionNavFrom)) {
            sectionNavFrom = UsageEvent.SectionNavFrom.content_guide.name();
        } else if ("sectionItem".equals(sectionNavFrom)) {
            sectionNavFrom = UsageEvent.SectionNavFrom.content_guide_brick.name();
        }
        return sectionNavFrom;
    }

    /**
     * The section is optional, but feedItem must not be null. The paywall branch reads
     * FlipboardManager's user, so a user must be present whenever the item's service has a
     * paywall.
     */
    public static UsageEvent createItemEvent(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section, FeedItem feedItem, String navFrom) {
        UsageEvent event = UsageEvent.create(action, category);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId);
        }
        event.set(UsageEvent.CommonEventData.url, feedItem.sourceURL).
                set(UsageEvent.CommonEventData.item_id, feedItem.id).
                set(UsageEvent.CommonEventData.item_type, feedItem.type).
                set(UsageEvent.CommonEventData.display_style, feedItem.getDisplayStyle()).
                set(UsageEvent.CommonEventData.item_partner_id, feedItem.getPartnerID());

        if (feedItem.referredByItems != null) {
            // A set drops duplicate magazine ids across referring items, so the joined list has no
            // repeats and no fixed order; e.g. two referring flips both linking magazine "m1"
            // yield "m1" once.
            Set<String> sectionIds = new HashSet<>();
            for (FeedItem item : feedItem.referredByItems) {
                if (item.originalFlip != null && item.originalFlip.sectionLinks != null) {
                    for (FeedSectionLink link : item.originalFlip.sectionLinks) {
                        if (link.isMagazine()) {
                            sectionIds.add(link.remoteid);
                        }
                    }
                }
            }
            // magazine_list is set only when at least one magazine link was found.
            if (!sectionIds.isEmpty()) {
                event.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", sectionIds));
            }
        }

        event.set(UsageEvent.CommonEventData.sponsored_campaign, feedItem.sponsoredCampaign);
        event.set(UsageEvent.CommonEventData.server_properties, feedItem.getAdditionalUsage());

        User user = FlipboardManager.instance.user;
        if (Account.hasPaywall(feedItem.contentService)) {
            String status = user.getEntitlementStatus(feedItem.contentService);
            event.set(UsageEvent.CommonEventData.partner_paywall_status, status);
            String accessLevel = user.getSubscriptionLevel(feedItem.contentService);
            event.set(UsageEvent.CommonEventData.partner_paywall_access_level, accessLevel);
        }

        event.set(UsageEvent.CommonEventData.source, feedItem.getSource());
        // The navigation source is recorded under target_id.
        event.set(UsageEvent.CommonEventData.target_id, navFrom);
        return event;
    }

    /**
     * Takes the same optional section fields as createItemEvent but records only the URL and the
     * navigation source, with no item data.
     */
    public static UsageEvent createUrlEvent(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section, String url, String navFrom) {
        UsageEvent event = UsageEvent.create(action, category);
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId);
        }
        event.set(UsageEvent.CommonEventData.url, url);
        event.set(UsageEvent.CommonEventData.target_id, navFrom);
        return event;
    }

    public static UsageEvent createMagazineEvent(UsageEvent.SocialActionNavFrom navFrom) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.tap_flip, UsageEvent.EventCategory.magazine);
        // Counts every magazine of the current user, so a user must be present; the count goes in
        // number_items.
        int flipCount = FlipboardManager.instance.user.getAllMagazines().size();
        event.set(UsageEvent.CommonEventData.number_items, flipCount);
        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
        return event;
    }

}

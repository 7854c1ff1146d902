/*
 * Logs a display_item usage event for each non-null item from the page's display pipeline. Each
 * event carries the section and partner ids, the item's fields and a source object taken from the
 * original of the item's primary item. It also increments the page's display counter and records
 * how often the rate-me item has been shown.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;

import rx.functions.Action1;

/**
 * Runs as the subscriber of the list built in SectionPage.onPageSelected, on the thread where that
 * pipeline delivers its result.
 */
class SectionPageDisplayAction implements Action1<List<FeedItem>> {
    final SectionPage page;

    SectionPageDisplayAction(SectionPage page) {
        this.page = page;
    }

    @Override
    public void call(List<FeedItem> feedItems) {
        SectionPage page = this.page;
        for (FeedItem item : feedItems) {
            if (item != null) {
                FeedItem primaryItem = item.getPrimaryItem();
                FeedItem displayItem = primaryItem.getOriginal();
                if (displayItem == primaryItem) {
                    displayItem = primaryItem;
                }
                // The source names the original item's id and service, while the event's other
                // fields describe the item as it appears on the page.
                FLObject source = new FLObject();
                source.set("id", displayItem.id);
                source.set("serviceId", displayItem.service);
                UsageEvent.create(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, page.section.tocSection.remoteid)
                        .set(UsageEvent.CommonEventData.partner_id, page.section.tocSection.partnerId)
                        .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                        .set(UsageEvent.CommonEventData.item_type, item.type)
                        .set(UsageEvent.CommonEventData.item_id, item.id)
                        .set(UsageEvent.CommonEventData.url, item.sourceURL)
                        .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                        .set(UsageEvent.CommonEventData.source, source)
                        .submit();

                // One increment per logged item, so a flattened app cover with three children adds
                // three.
                if (page.itemDisplayedCounter != null) {
                    page.itemDisplayedCounter.incrementAndGet();
                }
                if (item.isRateMe()) {
                    // The stored count plus one is logged and then saved. For example, a stored 2
                    // is reported as 3, and 3 is written back.
                    int numberPreviouslyShown = FlipboardManager.instance.sharedPreferences.getInt("rate_me_shown_count", 0) + 1;
                    UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert);
                    event.set(UsageEvent.CommonEventData.type, "rate_app");
                    event.set(UsageEvent.CommonEventData.number_items, numberPreviouslyShown);
                    event.submit();
                    FlipboardManager.instance.sharedPreferences.edit().putInt("rate_me_shown_count", numberPreviouslyShown).apply();
                }
            }
        }
    }
}

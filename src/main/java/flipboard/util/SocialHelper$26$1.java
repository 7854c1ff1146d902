/*
 * UI-thread success step for saving an item to a read-later service. It records a read_later usage
 * event with the item's ids, source URL, partner, type and the service id, then shows a saved
 * toast naming shareText.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;

class SocialHelper$26$1 implements Runnable {
    final SocialHelper$26 outer;

    SocialHelper$26$1(SocialHelper$26 socialHelper$26) {
        this.outer = socialHelper$26;
    }

    @Override
    public void run() {
        UsageEvent.create(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.item_id, this.outer.item.id).set(UsageEvent.CommonEventData.section_id, this.outer.item.sectionID).set(UsageEvent.CommonEventData.url, this.outer.item.sourceURL).set(UsageEvent.CommonEventData.item_partner_id, this.outer.item.partnerID).set(UsageEvent.CommonEventData.item_type, this.outer.item.type).set(UsageEvent.CommonEventData.type, this.outer.configService.id).submit();
        // Format.format fills the saved-to-service text with shareText; the toast uses icon 0.
        this.outer.context.getToast().show(0, Format.format(this.outer.context.getString(R.string.saved_to_service_format), this.outer.shareText));
    }
}

/*
 * Continues composing a post once a service login finishes: on success it looks up the user's
 * account for the item's service and opens the composer with it, passing on the section and
 * navigation source.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

final class SocialHelper$19 extends SocialHelper.ServiceLoginObserver {
    final FlipboardActivity activity;
    final FeedItem item;
    final UsageEvent.SocialActionNavFrom navFrom;
    final Section section;

    SocialHelper$19(FlipboardActivity flipboardActivity, FeedItem feedItem, Section section, UsageEvent.SocialActionNavFrom usageEvent$SocialActionNavFrom) {
        this.activity = flipboardActivity;
        this.item = feedItem;
        this.section = section;
        this.navFrom = usageEvent$SocialActionNavFrom;
    }

    @Override
    public final void onLoginResult(boolean success) {
        // A failed login stops the flow here, with no message and no other callback.
        if (success) {
            SocialHelper.composeWithAccount(SocialHelper.flipboardManager.user.getAccountForService(this.item.service), this.activity, this.item, this.section, this.navFrom);
        }
    }
}

/*
 * Dialog list action that opens the composer for the item, passing the activity, section and
 * navigation source captured when the action was built; the dialog and chosen index are not used.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

final class SocialHelper$23 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedItem item;
    /**
     * Usage source of the action, forwarded to the composer unchanged.
     */
    final UsageEvent.SocialActionNavFrom navFrom;
    final Section section;

    SocialHelper$23(FeedItem feedItem, FlipboardActivity flipboardActivity, Section section, UsageEvent.SocialActionNavFrom usageEvent$SocialActionNavFrom) {
        this.item = feedItem;
        this.activity = flipboardActivity;
        this.section = section;
        this.navFrom = usageEvent$SocialActionNavFrom;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        SocialHelper.openComposer(this.item, this.activity, this.section, this.navFrom);
    }
}

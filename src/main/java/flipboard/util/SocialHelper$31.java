/*
 * Runnable that opens the mute dialog for the primary item of a stored item within a section.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$31 implements Runnable {
    final FlipboardActivity activity;
    final FeedItem item;
    final Section section;

    SocialHelper$31(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.section = section;
        this.item = feedItem;
    }

    @Override
    public final void run() {
        // getPrimaryItem() is called when run() executes, not at construction, so the dialog gets
        // whatever primary item the item reports at that moment.
        SocialHelper.showMuteDialog(this.activity, this.section, this.item.getPrimaryItem());
    }
}

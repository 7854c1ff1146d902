/*
 * Runnable that opens the mute-source dialog for a stored item on a stored activity, putting off
 * the call until run() is invoked.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelper$30 implements Runnable {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$30(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.item = feedItem;
    }

    @Override
    public final void run() {
        SocialHelper.showMuteSourceDialog(this.activity, this.item);
    }
}

/*
 * Runnable that tells the activity the item changed; the activity must be a FeedActivity,
 * otherwise the cast throws ClassCastException when this runs.
 */
package flipboard.util;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

final class SocialHelper$17 implements Runnable {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$17(FlipboardActivity flipboardActivity, FeedItem feedItem) {
        this.activity = flipboardActivity;
        this.item = feedItem;
    }

    @Override
    public final void run() {
        ((FeedActivity) this.activity).onFeedItemChanged(this.item);
    }
}

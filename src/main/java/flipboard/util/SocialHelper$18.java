/*
 * Observer for a mute-source request. Both outcomes are moved to the UI thread: success hides the
 * item through SocialHelper$18$1, and failure shows a toast through SocialHelper$18$2.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

final class SocialHelper$18 implements Flap$TypedResultObserver {
    final FlipboardActivity activity;
    final FeedItem item;

    SocialHelper$18(FeedItem feedItem, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.activity = flipboardActivity;
    }

    @Override
    public final void notifySuccess(Object item) {
        // The cast throws ClassCastException unless the result is an FLObject; the value itself is
        // not used.
        FLObject object = (FLObject) item;
        FlipboardManager.instance.runOnUiThread(new SocialHelper$18$1(this));
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        SocialHelper.flipboardManager.runOnUiThread(new SocialHelper$18$2(this));
    }
}

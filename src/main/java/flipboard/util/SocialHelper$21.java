/*
 * Observer for a share request. On success it shows a confirmation and marks the item shared on
 * the UI thread; on failure it logs the item id and error and shows a service-specific error
 * toast.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.gui.SocialFormatter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelper$21 implements Flap$TypedResultObserver {
    final FlipboardActivity flipboardActivity;
    final FeedItem item;
    final ConfigService service;

    SocialHelper$21(FeedItem feedItem, ConfigService configService, FlipboardActivity flipboardActivity) {
        this.item = feedItem;
        this.service = configService;
        this.flipboardActivity = flipboardActivity;
    }

    @Override
    public final void notifySuccess(Object result) {
        String str = this.service.pastTenseShareAlertTitle();
        // When the title is null, neither the toast nor setShared runs, so the item is not marked
        // shared.
        if (str != null) {
            SocialHelper.flipboardManager.runOnUiThread(new SocialHelper$21$1(this, str));
        }
    }

    @Override
    public final void notifyFailure(String errorMessage) {
        SocialHelper.log.warn("failed to share %s: %s", this.item.id, errorMessage);
        FLToast.showError(this.flipboardActivity, SocialFormatter.getShareFailureText(this.flipboardActivity, this.service));
    }
}

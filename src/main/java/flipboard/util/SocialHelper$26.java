/*
 * Observer for a save-item request: it keeps the item, config, activity, share text and service
 * name, and on either outcome posts a follow-up runnable through SocialHelper.flipboardManager,
 * passing this instance to it.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelper$26 implements Flap$TypedResultObserver {
    final ConfigService configService;
    final FlipboardActivity context;
    final FeedItem item;
    final String serviceName;
    final String shareText;

    SocialHelper$26(FeedItem feedItem, ConfigService configService, FlipboardActivity flipboardActivity, String shareText, String serviceName) {
        this.item = feedItem;
        this.configService = configService;
        this.context = flipboardActivity;
        this.shareText = shareText;
        this.serviceName = serviceName;
    }

    @Override
    public final void notifySuccess(Object obj) {
        SocialHelper.flipboardManager.post(new SocialHelper$26$1(this));
    }

    @Override
    public final void notifyFailure(String message) {
        // On failure the service name, the item's source URL and the server message are logged
        // first, and only then is the failure runnable posted.
        SocialHelper.log.warn("failed to save item to %s [%s]: %s", this.serviceName, this.item.sourceURL, message);
        SocialHelper.flipboardManager.post(new SocialHelper$26$2(this));
    }
}

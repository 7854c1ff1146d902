/*
 * Positive-button handler that mutes the stored item's source domain for the current user and then
 * posts a follow-up runnable through the manager.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.MuteSourceDomainChange;
import flipboard.service.PostSourceMutedRunnable;

final class SocialHelper$34 extends FLDialogAdapter {
    final FeedItem item;

    SocialHelper$34(FeedItem feedItem) {
        this.item = feedItem;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        User user = FlipboardManager.instance.user;
        String sourceDomain = this.item.sourceDomain;
        // The domain is read from item.sourceDomain at click time; the change is committed before
        // the follow-up runnable, which receives only the user, is posted.
        user.commitStateChange(new MuteSourceDomainChange(user, sourceDomain));
        FlipboardManager.instance.post(new PostSourceMutedRunnable(user));
    }
}

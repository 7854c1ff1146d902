/*
 * Confirm handler for reporting an item. It hides the item for the user and announces that on the
 * message bus before asking the server to flag it, so the feed updates without waiting for the
 * request.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialHelper$14 extends FLDialogAdapter {
    final FeedItem item;
    final Section section;

    SocialHelper$14(FeedItem feedItem, Section section) {
        this.item = feedItem;
        this.section = section;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        User user = SocialHelper.flipboardManager.user;
        FlipboardManager.instance.user.hideItemUrl(this.item);
        FlipboardManager.instance.user.messageBus.post(new SectionFragment$ItemHidden(this.item, R.string.item_reported_message));
        // The reason sent is "inappropriate"; the outcome goes to SocialHelper$14$1, and the local
        // hide is not undone if the request fails.
        SocialHelper.flipboardManager.getFlap().flagItem(user, this.section, this.item, null, "inappropriate", new SocialHelper$14$1(this));
    }
}

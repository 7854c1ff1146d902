/*
 * Positive-button handler of a mute-author confirmation: it mutes the stored item's author for the
 * current user, scoped to the stored section or not depending on a flag.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

final class SocialHelper$33 extends FLDialogAdapter {
    final boolean authorFeedOnly;
    final FeedItem item;
    final Section section;

    SocialHelper$33(boolean authorFeedOnly, FeedItem feedItem, Section section) {
        this.authorFeedOnly = authorFeedOnly;
        this.item = feedItem;
        this.section = section;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        User user = FlipboardManager.instance.user;
        // When authorFeedOnly is true the section is passed to muteAuthor; otherwise null is
        // passed in its place.
        if (this.authorFeedOnly) {
            user.muteAuthor(this.item, this.section);
        } else {
            user.muteAuthor(this.item, (Section) null);
        }
    }
}

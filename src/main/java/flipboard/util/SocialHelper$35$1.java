/*
 * Positive-button handler of the report dialog: it hides the item, announces the hide on the
 * user's message bus, sends a flag request with the reason reportUser, and mutes the item's
 * author.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Collections;

class SocialHelper$35$1 extends FLDialogAdapter {
    final SocialHelper$35 clickListener;

    SocialHelper$35$1(SocialHelper$35 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.user;
        // Hiding the item and posting the ItemHidden event come before the flag request, and none
        // of these steps waits for the request's result.
        FlipboardManager.instance.user.hideItemUrl(this.clickListener.item);
        FlipboardManager.instance.user.messageBus.post(new SectionFragment$ItemHidden(this.clickListener.item, R.string.item_reported_message));
        // The result goes to SocialHelper$35$1$1, which only logs failures; the mute below runs
        // whatever the request returns.
        flipboardManager.getFlap().flagItem(user, this.clickListener.section, this.clickListener.item, null, "reportUser", new SocialHelper$35$1$1(this));
        // The muted-author record is filled from the item's author username, display name and
        // service, then passed as a one-element list with a null second argument.
        UserState.MutedAuthor mutedAuthor = new UserState.MutedAuthor();
        mutedAuthor.authorUsername = this.clickListener.item.authorUsername;
        mutedAuthor.authorDisplayName = this.clickListener.item.authorDisplayName;
        mutedAuthor.serviceName = this.clickListener.item.service;
        user.muteAuthors(Collections.singletonList(mutedAuthor), (String) null);
    }
}

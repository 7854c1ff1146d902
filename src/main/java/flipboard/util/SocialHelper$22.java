/*
 * Dialog list action that submits a share of the item to the server. It uses the current user
 * together with the section and navigation source given at construction, and reports the outcome
 * to the stored observer.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.Flap$ShareRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;

final class SocialHelper$22 implements DialogInterface.OnClickListener {
    final FeedItem item;
    /**
     * Receives the share result; its callbacks decide what the user sees.
     */
    final Flap$TypedResultObserver observer;
    final Section section;
    final UsageEvent.SocialActionNavFrom socialActionFrom;

    SocialHelper$22(Section section, FeedItem feedItem, UsageEvent.SocialActionNavFrom usageEvent$SocialActionNavFrom, Flap$TypedResultObserver flap$TypedResultObserver) {
        this.section = section;
        this.item = feedItem;
        this.socialActionFrom = usageEvent$SocialActionNavFrom;
        this.observer = flap$TypedResultObserver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Flap flap = SocialHelper.flipboardManager.getFlap();
        User user = FlipboardManager.instance.user;
        Section section = this.section;
        FeedItem feedItem = this.item;
        UsageEvent.SocialActionNavFrom usageEvent$SocialActionNavFrom = this.socialActionFrom;
        Flap$TypedResultObserver flap$TypedResultObserver = this.observer;
        // The dialog and the chosen index are ignored; each click builds and submits a new
        // request, so two clicks submit two shares.
        new Flap$ShareRequest(flap, user, section, feedItem, usageEvent$SocialActionNavFrom).submit(flap$TypedResultObserver);
    }
}

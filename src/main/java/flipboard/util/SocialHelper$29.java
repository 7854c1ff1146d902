/*
 * Click listener that opens the mute dialog for the stored item within its section.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$29 implements DialogInterface.OnClickListener {
    final FlipboardActivity context;
    final FeedItem item;
    final Section section;

    SocialHelper$29(FlipboardActivity flipboardActivity, Section section, FeedItem feedItem) {
        this.context = flipboardActivity;
        this.section = section;
        this.item = feedItem;
    }

    /**
     * Both the dialog and the index arguments are ignored; only the stored activity, section and
     * item are forwarded to SocialHelper.showMuteDialog.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SocialHelper.showMuteDialog(this.context, this.section, this.item);
    }
}

/*
 * Click handler that closes an optional popover and opens the magazine a section link points to,
 * tagging the navigation with where it came from.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLPopoverWindow;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

final class SocialHelper$27 implements DialogInterface.OnClickListener {
    final FlipboardActivity activity;
    final FeedSectionLink link;
    final FLPopoverWindow popover;
    final Section section;

    SocialHelper$27(FLPopoverWindow popoverWindow, Section section, FeedSectionLink feedSectionLink, FlipboardActivity flipboardActivity) {
        this.popover = popoverWindow;
        this.section = section;
        this.link = feedSectionLink;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // A null popover is allowed and simply skipped.
        if (this.popover != null) {
            this.popover.dismiss();
        }
        // These extras describe the navigation origin: a section link of magazine type, coming
        // from the current section's remote id.
        Bundle bundle = new Bundle();
        bundle.putString("source", "sectionLink");
        // Assumes section.tocSection is non-null; if it is null, a NullPointerException is thrown
        // here before any navigation.
        bundle.putString("originSectionIdentifier", this.section.tocSection.remoteid);
        bundle.putString("linkType", "magazine");
        // A new Section is built from the link instead of reusing an existing one, then handed to
        // SocialHelper.openSection with the extras.
        SocialHelper.openSection(new Section(this.link), this.activity, bundle);
    }
}

/*
 * Opens an author's magazine section when the visit button in their avatar popover is tapped. The
 * popover is dismissed first. The section is then opened with extras that name the popover as the
 * source and give the current section's remote id as the origin.
 */
package flipboard.gui;

import android.os.Bundle;
import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

class AuthorPopoverClickListener implements View.OnClickListener {
    final CommentaryList list;
    final View anchorView;
    final FLPopoverWindow window;
    final CommentaryList$AuthorDetails details;

    AuthorPopoverClickListener(CommentaryList list, View anchorView, FLPopoverWindow window, CommentaryList$AuthorDetails details) {
        this.list = list;
        this.anchorView = anchorView;
        this.window = window;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        if (FlipboardManager.instance.isInteractionBlocked()) {
            return;
        }
        // Only a click on the anchored visit button does anything; a click on any other view is
        // ignored.
        if (view == anchorView) {
            window.dismiss();
            Bundle extra = new Bundle();
            extra.putString("source", "authorPopover");
            extra.putString("originSectionIdentifier", list.section.tocSection.remoteid);
            SocialHelper.openSection(new Section(details.sectionLink), list.activity, extra);
        }
    }
}

/*
 * Keeps the page's text title in step with its section. On an END_UPDATE message for a section
 * with the same non-null remote id, a non-null title that differs from the shown text is set on
 * the main thread.
 */
package flipboard.gui.section;

import flipboard.gui.FLTextIntf;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.service.Section$Message;

class SectionPageTitleObserver implements Observer<Section, Section$Message, Object> {
    final SectionPage page;
    final FLTextIntf titleText;

    SectionPageTitleObserver(SectionPage page, FLTextIntf titleText) {
        this.page = page;
        this.titleText = titleText;
    }

    @Override
    public final void update(Section section, Section$Message message, Object o) {
        boolean updateSucceeded = message == Section$Message.END_UPDATE;
        boolean sameSection = section.tocSection.remoteid != null && section.tocSection.remoteid.equals(page.section.tocSection.remoteid);
        final String titleString = section.getTitle();
        // Skipping equal titles avoids posting a text update that would change nothing.
        boolean titleChangedNeedsUpdate = titleString != null && !titleString.equals(titleText.getText());
        // All three must hold, so any other message, another section's update or an unchanged
        // title leaves the text alone.
        if (updateSucceeded && sameSection && titleChangedNeedsUpdate) {
            // The text is set through the main-thread queue, so the view is only touched from the
            // main thread whatever thread delivers the message.
            page.flipboardManager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(titleString);
                }
            });
        }
    }
}

/*
 * Main-thread step that inserts prebuilt pages into the flip views, skipping null entries and
 * doing nothing if the flip views are gone.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

import java.util.List;

class SectionFragment$20$1 implements Runnable {
    final List val$pages;
    final SectionFragment$20 this$1;

    SectionFragment$20$1(SectionFragment$20 sectionFragment$20, List list) {
        this.this$1 = sectionFragment$20;
        this.val$pages = list;
    }

    @Override
    public void run() {
        FlipTransitionViews flipViews = this.this$1.this$0.getFlipViews();
        if (flipViews != null) {
            int i = 0;
            for (int i2 = 0; i2 < this.val$pages.size(); i2++) {
                // From the current page's position onward, each page is shifted by one so it lands
                // after the page already showing. For example, with currentIndex 2, list items 0
                // and 1 go to positions 0 and 1, and items 2 and 3 go to positions 3 and 4.
                if (i2 == this.this$1.val$currentIndex) {
                    i = 1;
                }
                SectionPage sectionPage = (SectionPage) this.val$pages.get(i2);
                if (sectionPage != null) {
                    // Ad pages get no scrubber.
                    if (!(sectionPage instanceof SectionAdPage)) {
                        sectionPage.setScrubber(this.this$1.this$0.scrubber);
                    }
                    Group group = sectionPage.group;
                    // The generator lets the container rebuild this page later from its group.
                    SectionFragment$20$1$1 generator = new SectionFragment$20$1$1(this, group);
                    sectionPage.setIsOpenedFromThirdParty(this.this$1.this$0.launchedFromSamsung);
                    sectionPage.updateHeader();
                    sectionPage.applyItems();
                    flipViews.addPage(i2 + i, sectionPage, generator);
                }
            }
        }
    }
}

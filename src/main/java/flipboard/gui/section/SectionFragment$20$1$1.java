/*
 * Child generator for pages inserted after a batch build. It recreates the page for its group from
 * the fragment's activity, section, counter and navigation source, sets the third-party-open flag,
 * and updates the header and items. Unlike the generator built per group elsewhere, it attaches no
 * scrubber.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.FlippingContainer;

class SectionFragment$20$1$1 implements FlippingContainer.ChildGenerator {
    final SectionFragment$20$1 this$1;
    final Group val$group;

    SectionFragment$20$1$1(SectionFragment$20$1 sectionFragment$20$1, Group group) {
        this.this$1 = sectionFragment$20$1;
        this.val$group = group;
    }

    @Override
    public final View createView() {
        SectionPage pageForGroup = SectionViewAdapter.getPageForGroup(SectionFragment.getFlipboardActivity(this.this$1.this$1.this$0), this.this$1.this$1.this$0.section, this.val$group, this.this$1.this$1.this$0.itemDisplayedCounter, this.this$1.this$1.this$0, this.this$1.this$1.this$0,
                this.this$1.this$1.this$0.navFrom);
        pageForGroup.setIsOpenedFromThirdParty(this.this$1.this$1.this$0.launchedFromSamsung);
        pageForGroup.updateHeader();
        pageForGroup.applyItems();
        return pageForGroup;
    }
}

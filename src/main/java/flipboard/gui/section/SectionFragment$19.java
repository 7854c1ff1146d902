/*
 * Child generator that recreates the page for a fixed group on demand. It asks SectionViewAdapter
 * for the group's page using the fragment's section, item counter and navigation source. It
 * attaches the fragment's scrubber, sets the third-party-open flag, then updates the header and
 * applies items before returning the view.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.FlippingContainer;

class SectionFragment$19 implements FlippingContainer.ChildGenerator {
    final Context val$context;
    final Group val$group;
    final SectionFragment this$0;

    SectionFragment$19(SectionFragment sectionFragment, Context context, Group group) {
        this.this$0 = sectionFragment;
        this.val$context = context;
        this.val$group = group;
    }

    @Override
    public final View createView() {
        SectionPage pageForGroup = SectionViewAdapter.getPageForGroup((FlipboardActivity) this.val$context, this.this$0.section, this.val$group, this.this$0.itemDisplayedCounter, this.this$0, this.this$0, this.this$0.navFrom);
        pageForGroup.setScrubber(this.this$0.scrubber);
        pageForGroup.setIsOpenedFromThirdParty(this.this$0.launchedFromSamsung);
        pageForGroup.updateHeader();
        pageForGroup.applyItems();
        return pageForGroup;
    }
}

/*
 * Post-flip work. Near the end of the pages, three more are added. With an ad manager, impressions
 * are reported for flips of at most one page, and an ad-page insertion attempt is posted. When
 * markLastPageRead is set, the page just left is marked read.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.flipping.FlipTransitionBase;

import java.util.ArrayList;

class SectionFragment$21 implements Runnable {
    final FlipTransitionBase.Direction val$direction;
    final int val$pageIndex;
    final int val$pageOffset;
    final SectionFragment this$0;

    SectionFragment$21(SectionFragment sectionFragment, int i, int i2, FlipTransitionBase.Direction direction) {
        this.this$0 = sectionFragment;
        this.val$pageOffset = i;
        this.val$pageIndex = i2;
        this.val$direction = direction;
    }

    @Override
    public void run() {
        // For example, with 10 groups, reaching index 7 or later triggers addPages.
        if ((ViewGroup) this.this$0.getView() != null && this.this$0.getFlipViews().getCurrentViewIndex() >= this.this$0.groups.size() - 3) {
            this.this$0.addPages(3, false, true);
        }
        if (this.this$0.adManager != null) {
            if (this.val$pageOffset <= 1) {
                this.this$0.notifyImpressions(this.val$pageIndex);
            }
            this.this$0.flipboardManager.postOnMainThread(new SectionFragment$21$1(this));
        }
        if (this.this$0.markLastPageRead) {
            int currentViewIndex = this.this$0.currentViewIndex;
            // This is the index of the page just left: one before the current page after a NEXT
            // flip, one after it otherwise. For example, current index 5 after NEXT gives 4.
            int previousIndex = (this.val$direction == FlipTransitionBase.Direction.NEXT ? -1 : 1) + currentViewIndex;
            // A copy of groups is passed, so later changes to the list do not affect the marking.
            ArrayList arrayList = new ArrayList(this.this$0.groups);
            this.this$0.markItemsRead(previousIndex, arrayList);
        }
    }
}

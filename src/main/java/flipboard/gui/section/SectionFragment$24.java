/*
 * Marks the last page's items read when the flip views sit idle on the final page; it does nothing
 * during a flip or without flip views.
 */
package flipboard.gui.section;

import java.util.ArrayList;

class SectionFragment$24 implements Runnable {
    final SectionFragment this$0;

    SectionFragment$24(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void run() {
        if (this.this$0.flipViews != null && !this.this$0.flipViews.isFlipping()) {
            int currentViewIndex = this.this$0.flipViews.getCurrentViewIndex();
            // For example, with 5 groups only index 4 qualifies.
            if (currentViewIndex == this.this$0.groups.size() - 1) {
                ArrayList arrayList = new ArrayList(this.this$0.groups);
                this.this$0.markItemsRead(currentViewIndex, arrayList);
            }
        }
    }
}

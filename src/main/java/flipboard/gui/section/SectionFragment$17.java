/*
 * Handles a pagination result: a non-empty list goes to processNewItems, while an empty list
 * starts a section fetch whose callback shows a load-failed dialog.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragment$17 implements Action1 {
    final SectionFragment this$0;

    SectionFragment$17(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void call(Object obj) {
        List list = (List) obj;
        if (list.isEmpty()) {
            this.this$0.section.fetchUpdate(false, new SectionFragment$17$1(this), null);
        } else {
            this.this$0.processNewItems(list, true);
        }
    }
}

/*
 * Supplier that returns the section's getMoreItems() result each time it is called.
 */
package flipboard.gui.section;

import rx.functions.Func0;

class SectionFragment$18 implements Func0 {
    final SectionFragment this$0;

    SectionFragment$18(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public Object call() {
        return this.this$0.section.getMoreItems();
    }
}

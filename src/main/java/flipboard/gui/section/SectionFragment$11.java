/*
 * Runnable that inserts the grouped page, posted after an update that brought grouped items but no
 * new items.
 */
package flipboard.gui.section;

class SectionFragment$11 implements Runnable {
    final SectionFragment this$0;

    SectionFragment$11(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void run() {
        this.this$0.insertGroupedPage();
    }
}

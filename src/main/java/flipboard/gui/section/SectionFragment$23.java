/*
 * Runnable that asks the fragment to release old pages through tryNukeOldPages.
 */
package flipboard.gui.section;

class SectionFragment$23 implements Runnable {
    final SectionFragment this$0;

    SectionFragment$23(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void run() {
        this.this$0.tryNukeOldPages();
    }
}

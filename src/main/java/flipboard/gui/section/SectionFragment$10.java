/*
 * Runnable that rebuilds the fragment's cover page, posted to the main thread when contributors
 * change.
 */
package flipboard.gui.section;

class SectionFragment$10 implements Runnable {
    final SectionFragment this$0;

    SectionFragment$10(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void run() {
        this.this$0.rebuildCoverPage();
    }
}

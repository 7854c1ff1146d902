/*
 * Runnable that tells the ad manager which page is now showing, using the index captured when it
 * was posted.
 */
package flipboard.gui.section;

class SectionFragment$22$1 implements Runnable {
    final int val$index;
    final SectionFragment$22 this$1;

    SectionFragment$22$1(SectionFragment$22 sectionFragment$22, int i) {
        this.this$1 = sectionFragment$22;
        this.val$index = i;
    }

    @Override
    public void run() {
        this.this$1.this$0.adManager.onPageChanged(this.val$index);
    }
}

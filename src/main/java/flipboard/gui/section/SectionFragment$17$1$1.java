/*
 * Runnable that shows the load-failed dialog on the fragment's activity, posted to the main thread
 * after a fetch that followed an empty pagination result.
 */
package flipboard.gui.section;

import flipboard.service.DialogHandler;

class SectionFragment$17$1$1 implements Runnable {
    final SectionFragment$17$1 this$1;

    SectionFragment$17$1$1(SectionFragment$17$1 sectionFragment$17$1) {
        this.this$1 = sectionFragment$17$1;
    }

    @Override
    public void run() {
        DialogHandler.showLoadFailedDialog(SectionFragment.getFlipboardActivity(this.this$1.this$1.this$0));
    }
}

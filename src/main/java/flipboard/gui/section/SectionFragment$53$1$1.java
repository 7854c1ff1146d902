/*
 * Closes the given activity. It is posted to the main thread after a contributor is removed while
 * the magazine is no longer visible.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;

class SectionFragment$53$1$1 implements Runnable {
    final SectionFragment$53$1 owner;
    final FlipboardActivity activity;

    SectionFragment$53$1$1(SectionFragment$53$1 owner, FlipboardActivity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}

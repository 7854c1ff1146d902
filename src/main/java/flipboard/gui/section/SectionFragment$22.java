/*
 * Flip-completion handler that syncs the fragment's current index with the flip views. It moves
 * the scrubber to that position, hiding it on ad pages. When ads are managed, it runs a named task
 * that reports the page change to the ad manager.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragment$22 implements Runnable {
    final SectionFragment this$0;

    SectionFragment$22(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void run() {
        FlipTransitionViews flipViews = this.this$0.getFlipViews();
        if (flipViews != null) {
            this.this$0.setCurrentIndex(flipViews.getCurrentViewIndex());
            if (this.this$0.scrubber != null) {
                this.this$0.scrubber.setPosition(this.this$0.currentViewIndex);
                if (flipViews.getPage(this.this$0.currentViewIndex) instanceof SectionAdPage) {
                    // 4 is View.INVISIBLE and 0 is View.VISIBLE; INVISIBLE keeps the scrubber's
                    // layout space.
                    this.this$0.scrubber.setVisibility(4);
                } else {
                    flipViews.getPage(flipViews.getCurrentViewIndex());
                    this.this$0.scrubber.setVisibility(0);
                }
            }
            if (this.this$0.adManager != null) {
                // The index is read now, so a later flip does not change what the task reports.
                int index = this.this$0.currentViewIndex;
                this.this$0.flipboardManager.runNamed("SectionFragment:notify:FLIP_WILL_COMPLETE", new SectionFragment$22$1(this, index));
            }
        }
    }
}

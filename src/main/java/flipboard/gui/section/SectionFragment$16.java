/*
 * Touch listener that cancels and clears any pending hop task on each touch, and returns false so
 * the touch still reaches the normal handlers.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

class SectionFragment$16 implements View.OnTouchListener {
    final SectionFragment this$0;

    SectionFragment$16(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.this$0.hopTask != null) {
            this.this$0.hopTask.cancel();
            SectionFragment.clearHopTask(this.this$0);
        }
        return false;
    }
}

/*
 * Shows the prepared account-required dialog through the activity's support fragment manager under
 * a fixed tag. The invite runnable posts it to the main thread.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$7$2 implements Runnable {
    final SectionFragment$7 outer;
    final FLAlertDialogFragment dialogFragment;
    final FlipboardActivity activity;

    SectionFragment$7$2(SectionFragment$7 outer, FLAlertDialogFragment dialogFragment, FlipboardActivity activity) {
        super();
        this.outer = outer;
        this.dialogFragment = dialogFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.dialogFragment.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}

/*
 * Runnable that shows the invite dialog under the tag "accept_invite" only if the activity is
 * still resumed when it runs; otherwise the dialog is dropped, since showing a fragment after the
 * activity's state is saved can throw.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$13$3 implements Runnable {
    final SectionFragment$13 this$1;
    final FLAlertDialogFragment val$dialog;

    SectionFragment$13$3(SectionFragment$13 sectionFragment$13, FLAlertDialogFragment fLAlertDialogFragment) {
        this.this$1 = sectionFragment$13;
        this.val$dialog = fLAlertDialogFragment;
    }

    @Override
    public void run() {
        if (this.this$1.val$activity.resumed) {
            this.val$dialog.show(this.this$1.val$activity.getSupportFragmentManager(), "accept_invite");
        }
    }
}

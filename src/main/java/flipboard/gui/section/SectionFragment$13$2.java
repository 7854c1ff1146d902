/*
 * Listener for the invite-accepted alert. A positive click opens the invited magazine by title,
 * with source "invite", only while the section is still not loaded. Dismissing the dialog
 * refreshes the flip views once the section is loaded.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.util.ActivityUtil;

class SectionFragment$13$2 extends FLDialogAdapter {
    final SectionFragment$13 this$1;

    SectionFragment$13$2(SectionFragment$13 sectionFragment$13) {
        this.this$1 = sectionFragment$13;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        // The load state may have changed since showInviteResult chose the button label from the
        // same check.
        if (!this.this$1.this$0.section.isLoaded()) {
            super.onPositiveClicked(dialogFragment);
            Bundle bundle = new Bundle();
            bundle.putString("source", "invite");
            ActivityUtil.openSection(this.this$1.val$activity, this.this$1.val$invite.title, bundle);
        }
    }

    @Override
    public final void onDialogDismissed(DialogFragment dialogFragment) {
        if (this.this$1.this$0.section.isLoaded()) {
            // If there are no flip views, the refresh is skipped.
            FlipTransitionViews flipViews = this.this$1.this$0.getFlipViews();
            if (flipViews != null) {
                flipViews.refreshViews();
            }
        }
    }
}

/*
 * Dialog callbacks: on confirm they open account creation with an invite from authorUserid, or the
 * home screen if openFlipboardHome were set; on decline they finish the activity only if
 * endActivity is set.
 */
package flipboard.util;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;

final class SocialHelper$13 extends FLDialogAdapter {
    final FlipboardActivity activity;
    final String authorUserid;
    /**
     * Both flags are fixed at false, so confirming always opens account creation and declining
     * leaves the activity running.
     */
    final boolean endActivity = false;
    final boolean openFlipboardHome = false;

    SocialHelper$13(FlipboardActivity flipboardActivity, String str) {
        this.activity = flipboardActivity;
        this.authorUserid = str;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        if (this.openFlipboardHome) {
            ActivityUtil.openHomeOrDrawer((Activity) this.activity);
        } else {
            ActivityUtil.openCreateAccountWithInvite(this.activity, this.authorUserid);
        }
    }

    @Override
    public final void onNegativeClicked(DialogFragment d) {
        if (this.endActivity) {
            this.activity.finish();
        }
    }
}

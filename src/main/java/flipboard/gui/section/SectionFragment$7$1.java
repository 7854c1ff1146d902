/*
 * Handles the buttons of the account-required invite dialog. Positive opens account creation,
 * passing the invite's string form. Negative closes the activity only if the reader doesn't
 * already follow the section.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ActivityUtil;

class SectionFragment$7$1 extends FLDialogAdapter {
    final SectionFragment$7 parent;
    final FlipboardActivity activity;

    SectionFragment$7$1(final SectionFragment$7 parent, FlipboardActivity activity) {

        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        ActivityUtil.openCreateAccount(this.activity, false, parent.invite.toString(), "invite", 7737);
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialogFragment) {
        if (!parent.fragment.section.isFollowing()) {
            this.activity.finish();
        }
    }
}

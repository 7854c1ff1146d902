package flipboard.gui;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ActivityUtil;

/**
 * Login prompt for a profile follow made without an account. A positive answer opens the home
 * screen or drawer, and a negative one does nothing.
 */
class FollowButton$3 extends FLDialogAdapter {
    final FollowButton button;
    final FlipboardActivity activity;

    FollowButton$3(FollowButton button, FlipboardActivity activity) {
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        ActivityUtil.openHomeOrDrawer((Activity) activity);
    }
}

package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Confirmation for unfollowing. The section is unfollowed only after a positive answer.
 */
class FollowButton$5 extends FLDialogAdapter {
    final FollowButton button;
    final Section section;

    FollowButton$5(FollowButton button, Section section) {
        this.button = button;
        this.section = section;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        FlipboardManager.instance.user.unfollowSection(section, button.from);
    }
}

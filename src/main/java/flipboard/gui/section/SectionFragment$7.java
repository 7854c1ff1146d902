/*
 * Decides how to handle an invite for the section, and acts only while the hosting activity exists
 * and is resumed. A reader without a user id is sent to first run with an invite-dialog flag, and
 * the current activity finishes. A reader whose account is missing gets a dialog offering to
 * create one, shown from the main thread. Any other reader has the invite accepted by the
 * fragment.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;

class SectionFragment$7
        implements Runnable {
    final SectionFragment fragment;
    final Invite invite;

    SectionFragment$7(SectionFragment paramSectionFragment, Invite paramInvite) {
        this.fragment = paramSectionFragment;
        this.invite = paramInvite;
    }

    @Override
    public void run() {
        FlipboardActivity localFlipboardActivity = SectionFragment.getFlipboardActivity(fragment);
        if ((localFlipboardActivity == null) || (!localFlipboardActivity.resumed)) {
            return;
        }
        User localUser = fragment.flipboardManager.user;
        if (!localUser.isUidSet()) {
            // The smartlink first-launch message is switched off before leaving for first run.
            FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
            Intent localIntent = new Intent(localFlipboardActivity, FirstRunActivity.class);
            localIntent.addFlags(131072);
            localIntent.putExtra("extra_show_invite_dialog", true);
            // the section opens again once the reader has an account, to take the invite
            localIntent.putExtra("sid", fragment.section.tocSection.remoteid);
            localFlipboardActivity.startActivity(localIntent);
            localFlipboardActivity.finish();
            return;
        }
        if (localUser.isFlipboardAccountMissing()) {
            FLAlertDialogFragment localFLAlertDialogFragment = new FLAlertDialogFragment();
            localFLAlertDialogFragment.setTitle(R.string.invite_account_required_title);
            // The invite's title fills the message format.
            localFLAlertDialogFragment.message = Format.format(localFlipboardActivity.getString(R.string.invite_account_required_message_format), new Object[]{invite.title});
            localFLAlertDialogFragment.setPositiveText(R.string.create_account_button);
            localFLAlertDialogFragment.setNegativeText(R.string.cancel_button);
            // The button listener is set before the show is posted, so the buttons are handled as
            // soon as the dialog appears.
            localFLAlertDialogFragment.listener = new SectionFragment$7$1(this, localFlipboardActivity);
            fragment.flipboardManager.postToMainThread(new SectionFragment$7$2(this, localFLAlertDialogFragment, localFlipboardActivity));
            return;
        }
        fragment.acceptInvite(invite);
    }
}

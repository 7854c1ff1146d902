/*
 * Result observer for an invite-accept request. On success it completes first-launch onboarding if
 * needed and refreshes the user. It then either shows the result dialog at once, when the section
 * is already loaded, or registers a one-shot observer and starts a section fetch, showing the
 * dialog when that fetch ends. On failure it shows an error alert with an OK button. Both paths
 * build dialogs with createAlertDialog and post them through showAlertDialog, which shows them
 * only while the activity is resumed.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.util.Callback;

class SectionFragment$13 implements Flap$TypedResultObserver {
    final FlipboardActivity val$activity;
    final Invite val$invite;
    final SectionFragment this$0;

    SectionFragment$13(SectionFragment sectionFragment, FlipboardActivity flipboardActivity, Invite invite) {
        this.this$0 = sectionFragment;
        this.val$activity = flipboardActivity;
        this.val$invite = invite;
    }

    @Override
    public void notifySuccess(Object obj) {
        // The first-launch flag is cleared before default sections are added, so the sections are
        // added only on the first accepted invite during a first launch.
        if (FlipboardManager.instance.isFirstLaunch()) {
            FlipboardManager.instance.clearFirstLaunch();
            BundledHomeFeedOnboarding.addDefaultSections();
        }
        this.this$0.flipboardManager.user.refresh(false);
        if (this.this$0.section.isLoaded()) {
            showInviteResult();
            return;
        }
        // The observer is registered before fetchUpdate starts, so the fetch's end message cannot
        // arrive unobserved.
        this.this$0.section.addObserver(new SectionFragment$13$1(this));
        this.this$0.section.fetchUpdate(false, (Callback) null, (Bundle) null);
    }

    final void showInviteResult() {
        int i;
        // A loaded section gets the "view magazine" label; otherwise the button just closes.
        if (this.this$0.section.isLoaded()) {
            i = R.string.invite_view_magazine_button;
        } else {
            i = R.string.invite_close_button;
        }
        FLAlertDialogFragment createAlertDialog = createAlertDialog(0, Format.format(this.val$activity.getString(R.string.invite_accepted_message_format), this.val$invite.title));
        createAlertDialog.setPositiveText(i);
        createAlertDialog.listener = new SectionFragment$13$2(this);
        showAlertDialog(createAlertDialog);
    }

    @Override
    public void notifyFailure(String str) {
        FLAlertDialogFragment createAlertDialog = createAlertDialog(R.string.invite_accept_failed_title, this.val$activity.getString(R.string.invite_accept_failed_message));
        createAlertDialog.setPositiveText(R.string.ok_button);
        showAlertDialog(createAlertDialog);
    }

    private static FLAlertDialogFragment createAlertDialog(int i, String str) {
        FLAlertDialogFragment fLAlertDialogFragment = new FLAlertDialogFragment();
        fLAlertDialogFragment.message = str;
        // A title id of 0 means no title, which is what the success dialog passes.
        if (i > 0) {
            fLAlertDialogFragment.setTitle(i);
        }
        return fLAlertDialogFragment;
    }

    private void showAlertDialog(FLAlertDialogFragment fLAlertDialogFragment) {
        this.this$0.flipboardManager.postOnMainThread(new SectionFragment$13$3(this, fLAlertDialogFragment));
    }
}

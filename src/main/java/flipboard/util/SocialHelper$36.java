/*
 * Handler for a prompt to follow the company account: confirming sends a follow request for the
 * company user id from config, and confirming, declining or cancelling all add the username to the
 * follow-prompt blacklist.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.AddFollowPromptBlacklistChange;

import rx.schedulers.Schedulers;

final class SocialHelper$36 extends FLDialogAdapter {
    final ConfigService configService;
    final String username;

    SocialHelper$36(ConfigService configService, String username) {
        this.configService = configService;
        this.username = username;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        // The request is subscribed on the io scheduler with no callbacks, and the blacklist
        // update right after it does not wait for it to finish.
        FlapClient.getNetwork().followFlipboard(this.configService.flipboardCompanyAccountUserId, this.username).subscribeOn(Schedulers.io()).subscribe();
        refreshUserState();
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialogFragment) {
        refreshUserState();
    }

    @Override
    public final void onDialogCanceled(DialogFragment dialogFragment) {
        refreshUserState();
    }

    /**
     * Skips the change when userState is null; otherwise commits an AddFollowPromptBlacklistChange
     * for the stored username.
     */
    private void refreshUserState() {
        User user = FlipboardManager.instance.user;
        String username = this.username;
        if (user.userState != null) {
            user.commitStateChange(new AddFollowPromptBlacklistChange(user, username));
        }
    }
}

/*
 * Reports a finished login to the observer: on RESULT_OK (-1) it passes true only if the user now
 * has an account for the service; any other result calls nothing.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity$ActivityResultListener;

class SocialHelper$25$1 implements FlipboardActivity$ActivityResultListener {
    final SocialHelper$25 outer;

    SocialHelper$25$1(SocialHelper$25 socialHelper$25) {
        this.outer = socialHelper$25;
    }

    @Override
    public final void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            this.outer.observer.onLoginResult(SocialHelper.flipboardManager.user.getAccountForService(this.outer.service.id) != null);
        }
    }
}

/*
 * Resumes a like after the service login screen returns: on success it goes on to the
 * implicit-share step, otherwise it rolls the item's liked state back.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity$ActivityResultListener;

class SocialHelper$1$1 implements FlipboardActivity$ActivityResultListener {
    final SocialHelper$1 outer;

    SocialHelper$1$1(SocialHelper$1 socialHelper$1) {
        this.outer = socialHelper$1;
    }

    @Override
    public final void onResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; any other code, including a cancelled login, takes the
        // rollback branch.
        if (resultCode == -1) {
            SocialHelper.maybeShowImplicitShare(this.outer.config, this.outer.item, this.outer.liked, this.outer.activity, this.outer.section, this.outer.impressionValues);
        } else {
            this.outer.item.setLiked(!this.outer.liked);
        }
    }
}

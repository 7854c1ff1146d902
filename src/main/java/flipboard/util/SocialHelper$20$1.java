/*
 * Reopens the share chooser when the service login screen returns RESULT_OK (-1), using the
 * activity, section, item and navigation source kept on SocialHelper$20; any other result ends the
 * share flow silently.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity$ActivityResultListener;

class SocialHelper$20$1 implements FlipboardActivity$ActivityResultListener {
    final SocialHelper$20 outer;

    SocialHelper$20$1(SocialHelper$20 socialHelper$20) {
        this.outer = socialHelper$20;
    }

    @Override
    public final void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            SocialHelper.showShareChooser(this.outer.activity, this.outer.section, this.outer.item, this.outer.navFrom);
        }
    }
}

/*
 * UI-thread failure step for saving an item to a read-later service: shows the save-failed text,
 * filled with shareText, as a toast; no usage event is recorded.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.toolbox.Format;

class SocialHelper$26$2 implements Runnable {
    final SocialHelper$26 outer;

    SocialHelper$26$2(SocialHelper$26 socialHelper$26) {
        this.outer = socialHelper$26;
    }

    @Override
    public void run() {
        this.outer.context.getToast().show(0, Format.format(this.outer.context.getString(R.string.save_to_service_failed_format), this.outer.shareText));
    }
}

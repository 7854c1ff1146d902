/*
 * UI-thread step after muting a source fails: shows the mute-failed text as a toast with icon 0.
 */
package flipboard.util;

import flipboard.app.R;

class SocialHelper$18$2 implements Runnable {
    final SocialHelper$18 outer;

    SocialHelper$18$2(SocialHelper$18 socialHelper$18) {
        this.outer = socialHelper$18;
    }

    @Override
    public void run() {
        this.outer.activity.getToast().show(0, this.outer.activity.getResources().getString(R.string.mute_source_failed));
    }
}

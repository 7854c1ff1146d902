/*
 * UI-thread success step for a share: shows the past-tense alert title as a success toast, then
 * marks the item as shared.
 */
package flipboard.util;

import flipboard.app.R;

class SocialHelper$21$1 implements Runnable {
    final String alertTitle;
    final SocialHelper$21 outer;

    SocialHelper$21$1(SocialHelper$21 socialHelper$21, String str) {
        this.outer = socialHelper$21;
        this.alertTitle = str;
    }

    @Override
    public void run() {
        this.outer.flipboardActivity.getToast().show(R.drawable.toast_icon_success, this.alertTitle);
        this.outer.item.setShared();
    }
}

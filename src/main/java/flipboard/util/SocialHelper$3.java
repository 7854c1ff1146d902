/*
 * Runnable that shows a message as a toast on the activity and, when a content view exists,
 * offsets it by a sixth of that view's height.
 */
package flipboard.util;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;

final class SocialHelper$3 implements Runnable {
    final FlipboardActivity activity;
    final String message;

    SocialHelper$3(FlipboardActivity flipboardActivity, String message) {
        this.activity = flipboardActivity;
        this.message = message;
    }

    @Override
    public final void run() {
        FLToast toast = this.activity.getToast();
        toast.show(0, this.message);
        // The offset comes from the view's current height: a 1200-pixel view gives 200 pixels;
        // with no content view the toast's placement is left as it is.
        View contentView = this.activity.getContentView();
        if (contentView != null) {
            toast.setGravity(49, 0, contentView.getHeight() / 6);
        }
    }
}

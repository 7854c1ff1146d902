/*
 * Listener that calls c() on the activity's bottom sheet layout once a flip finishes.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FlipUIController;

final class SocialHelper$8 implements FlipUIController.OnFlipFinishedListener {
    final FlipboardActivity activity;

    SocialHelper$8(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void onFlipFinished() {
        this.activity.bottomSheetLayout.c();
    }
}

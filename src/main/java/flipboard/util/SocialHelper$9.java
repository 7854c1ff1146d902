/*
 * Listener that calls a() on the activity's bottom sheet layout when caption editing begins, tying
 * that layout to the flip controller's caption event.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FlipUIController;

final class SocialHelper$9 implements FlipUIController.OnBeganEditingCaptionListener {
    final FlipboardActivity activity;

    SocialHelper$9(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void onBeganEditingCaption() {
        this.activity.bottomSheetLayout.a();
    }
}

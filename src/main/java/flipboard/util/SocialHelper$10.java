/*
 * Reacts to bottom sheet state changes: hides the soft keyboard whenever the sheet is not fully
 * expanded, and puts the saved background back on the view once the sheet is hidden.
 */
package flipboard.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.AndroidUtil;

final class SocialHelper$10 implements BottomSheetLayout.OnSheetStateChangeListener {
    final Drawable backgroundDrawable;
    final FlipboardActivity flipboardActivity;
    final View view;

    SocialHelper$10(FlipboardActivity flipboardActivity, View view, Drawable drawable) {
        this.flipboardActivity = flipboardActivity;
        this.view = view;
        this.backgroundDrawable = drawable;
    }

    @Override
    public final void a(BottomSheetLayout.State state) {
        // This also covers the peeked state, so the keyboard can stay open only while the sheet is
        // expanded.
        if (state != BottomSheetLayout.State.EXPANDED) {
            AndroidUtil.hideSoftKeyboard(this.flipboardActivity);
        }
        // If either reference is null, no background is restored.
        if (state == BottomSheetLayout.State.HIDDEN && this.view != null && this.backgroundDrawable != null) {
            this.view.setBackgroundDrawable(this.backgroundDrawable);
        }
    }
}

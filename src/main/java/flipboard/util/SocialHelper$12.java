/*
 * Restores the screen after a bottom sheet is dismissed: puts the view back as the activity's
 * content if it was swapped out, and undoes the per-view fade and the sheet's backdrop colour.
 */
package flipboard.util;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.AndroidUtil;

import java.util.List;

final class SocialHelper$12 implements OnSheetDismissedListener {
    final FlipboardActivity flipboardActivity;
    final View view;
    final List views;

    SocialHelper$12(FlipboardActivity flipboardActivity, View view, List list) {
        this.flipboardActivity = flipboardActivity;
        this.view = view;
        this.views = list;
    }

    @Override
    public final void a(BottomSheetLayout bottomSheetLayout) {
        // Reference comparison; if the view is already the content view, nothing is replaced.
        if (this.flipboardActivity.getContentView() != this.view) {
            AndroidUtil.replaceView(this.view, this.flipboardActivity.getContentView(), true);
        }
        for (View view : (List<View>) this.views) {
            // Layer type 0 is View.LAYER_TYPE_NONE, and alpha goes back to fully opaque.
            view.setLayerType(0, null);
            view.setAlpha(1.0f);
        }
        bottomSheetLayout.setBackgroundColor(0);
    }
}

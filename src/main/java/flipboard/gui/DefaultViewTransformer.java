package flipboard.gui;

import android.graphics.Color;
import android.view.View;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.R;
import flipboard.toolbox.AndroidUtil;

public class DefaultViewTransformer extends BaseViewTransformer {
    @Override
    public final void transformView(float dragOffset, float dragProgress, BottomSheetLayout bottomSheet, View target) {
        // Apply a fractional scale to the target view.
        // The scale factor is linearly interpolated between 1.0 and 0.9 (1.0-0.1).
        dragProgress = Math.min(dragOffset / dragProgress, 1f);
        float progressScale = 1f - dragProgress + 0.9f * dragProgress;

        target.setScaleX(progressScale);
        target.setScaleY(progressScale);
        // Fully closed or fully open uses no scrim and drops the hardware layer; any position in
        // between uses both.
        if (dragOffset == 0 || dragOffset == bottomSheet.getHeight()) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            AndroidUtil.setLayerType(target, View.LAYER_TYPE_NONE);
        } else {
            bottomSheet.setBackgroundColor(
                target.getResources().getColor(R.color.bottom_sheet_background));
            AndroidUtil.setLayerType(target, View.LAYER_TYPE_HARDWARE);
        }

        // Keep the top edge in place while scaling, then shift the view down by up to 20dp
        // depending on the progress.
        float density = target.getContext().getResources().getDisplayMetrics().density;
        float targetHeight = target.getHeight();
        // Scale pivots on the centre, so shifting up by half the lost height keeps the top edge:
        // height 1000 at scale 0.9 moves it up 50px.
        float origin = -((1.0f - progressScale) * targetHeight) / 2;
        target.setTranslationY(dragProgress * 20f * density + origin);
    }
}

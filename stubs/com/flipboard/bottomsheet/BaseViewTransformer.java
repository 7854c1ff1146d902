// Stand-in for com.flipboard.bottomsheet.BaseViewTransformer (own library, not fetched): a view
// transformer that only moves the view; the dim grows with the sheet up to 0.7.
package com.flipboard.bottomsheet;

import android.view.View;

public abstract class BaseViewTransformer implements ViewTransformer {
    public static final float MAX_DIM_ALPHA = 0.7f;

    public abstract void transformView(float translation, float maxTranslation, BottomSheetLayout parent, View view);

    @Override
    public final void a(float translation, float maxTranslation, BottomSheetLayout parent, View view) {
        transformView(translation, maxTranslation, parent, view);
    }

    @Override
    public float a(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent) {
        float progress = maxTranslation > 0 ? translation / maxTranslation : 0;
        return Math.min(progress, 1f) * MAX_DIM_ALPHA;
    }
}

// Stand-in for com.flipboard.bottomsheet.ViewTransformer (the app maker's own bottom sheet
// library, not fetched): moves the content view as the sheet is dragged, under the names the app
// implements: a(translation, maxTranslation, layout, contentView) transforms the view, and
// a(translation, maxTranslation, peekTranslation, layout) gives the dim alpha for that position.
package com.flipboard.bottomsheet;

import android.view.View;

public interface ViewTransformer {
    void a(float translation, float maxTranslation, BottomSheetLayout parent, View view);

    float a(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent);
}

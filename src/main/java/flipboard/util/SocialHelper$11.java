/*
 * Animates the screen behind a bottom sheet as the sheet moves: the view slides and shrinks, the
 * listed views fade out, and the sheet's backdrop darkens toward targetColor, all driven by one
 * progress fraction.
 */
package flipboard.util;

import android.animation.ArgbEvaluator;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.ViewTransformer;

import java.util.List;

final class SocialHelper$11 implements ViewTransformer {
    final ArgbEvaluator argbEvaluator;
    final float fadeAlphaOutTo;
    final int targetColor;
    final float translateXTo;
    final float translateYTo;
    final View view;
    final List views;

    SocialHelper$11(View view, float f, float f2, float f3, List list, ArgbEvaluator argbEvaluator, int i) {
        this.view = view;
        this.translateXTo = f;
        this.translateYTo = f2;
        this.fadeAlphaOutTo = f3;
        this.views = list;
        this.argbEvaluator = argbEvaluator;
        this.targetColor = i;
    }

    @Override
    public final void a(float progress, float range, BottomSheetLayout sheetLayout, View sheetView) {
        // Clamped from above only; e.g. progress 300 over range 600 gives 0.5, moving the view
        // half of translateXTo and translateYTo.
        progress = Math.min(progress / range, 1.0f);
        this.view.setTranslationX(this.translateXTo * progress);
        this.view.setTranslationY(this.translateYTo * progress);
        // Scale runs from 1 down to fadeAlphaOutTo; with 0.9 and progress 0.5 it is 0.95.
        this.view.setScaleX(1.0f - ((1.0f - this.fadeAlphaOutTo) * progress));
        this.view.setScaleY(1.0f - ((1.0f - this.fadeAlphaOutTo) * progress));
        for (View view : (List<View>) this.views) {
            view.setAlpha(1.0f - progress);
        }
        // Blends from 0 (fully transparent) to targetColor by the same fraction.
        sheetLayout.setBackgroundColor(((Integer) this.argbEvaluator.evaluate(progress, Integer.valueOf(0), Integer.valueOf(this.targetColor))).intValue());
    }

    @Override
    public final float a(float peekHeight, float yTranslation, float bottomSheetLayoutHeight, BottomSheetLayout sheetLayout) {
        // Overshoot past bottomSheetLayoutHeight over the rest of the layout height, times 0.7;
        // e.g. 1500, 1000 and a 2000-pixel layout give 500/1000*0.7 = 0.35.
        return (Math.max(peekHeight - bottomSheetLayoutHeight, 0.0f) / (((float) sheetLayout.getHeight()) - bottomSheetLayoutHeight)) * 0.7f;
    }
}

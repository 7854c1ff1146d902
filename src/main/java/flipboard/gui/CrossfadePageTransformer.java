package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CrossfadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {

        // -1 if on previous
        // 1 if on next page

        // cancel the pager's own sliding so the pages crossfade in place
        View folio = page;
        // Translating by the negative offset cancels the pager's sliding so every page stays in
        // place.
        folio.setTranslationX(page.getWidth() * -position);
        // At or past one page away the page is hidden; between, alpha falls linearly, so position
        // 0.25 gives alpha 0.75.
        if (position <= -1.0f || position >= 1.0f) {
            page.setAlpha(0.0f);
        } else if (position == 0) {
            page.setAlpha(1.0f);
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            float factor = Math.abs(position);

            page.setAlpha(1.0f - factor);
        }
    }
}

/*
 * Page transformer for the carousel's ViewPager. For each page view that implements
 * CarouselView$CarouselTile, it passes the page's position on as the tile's interpolation, and it
 * leaves other views untouched.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tells each carousel tile where its page is while the carousel scrolls, so the tile can fade and
 * shrink away from the centre.
 */
class CarouselView$CarouselPageTransformer implements ViewPager.PageTransformer {
    final CarouselView carouselView;

    CarouselView$CarouselPageTransformer(CarouselView carouselView, byte unused) {
        this.carouselView = carouselView;
    }

    @Override
    public void transformPage(View page, float position) {
        if (page instanceof CarouselView$CarouselTile) {
            ((CarouselView$CarouselTile) page).setInterpolation(position);
        }
    }
}

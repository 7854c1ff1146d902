/*
 * Receives the page's scroll width and stores it on the detail view as pixels, multiplied by
 * density and rounded up. For example, 1024 at density 2 gives 2048, which the tablet page count
 * divides by the view width.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class ScrollWidthCallback implements Callback<Integer> {

    final FlipmagDetailViewTablet tablet;
    public ScrollWidthCallback(final FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public final void onResult(Integer val) {
        tablet.setContentWidth((int) Math.ceil(val * tablet.density));
    }
}

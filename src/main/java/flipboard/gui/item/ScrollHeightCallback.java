/*
 * Receives the page's scroll height and stores it on the detail view as pixels, multiplied by
 * density and rounded up. For example, 801 at density 1.5 gives 1202.
 */
package flipboard.gui.item;

import com.flipboard.goldengate.Callback;

class ScrollHeightCallback implements Callback<Integer> {

    final FlipmagDetailViewTablet tablet;
    public ScrollHeightCallback(final FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public final void onResult(Integer val) {
        tablet.setContentHeight((int) Math.ceil(val * tablet.density));
    }
}

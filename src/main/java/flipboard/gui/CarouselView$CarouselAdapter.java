/*
 * Pager adapter behind CarouselView. It keeps the item list, asks the view adapter for a view for
 * each position and adds that view to the pager container. When a page is destroyed, its view is
 * removed and put in a recycle bin keyed by view type, so instantiateItem can offer it back later.
 * viewAdapter must be set before the pager asks for pages.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.RecycleBin;

import java.util.ArrayList;
import java.util.List;

class CarouselView$CarouselAdapter extends PagerAdapter {
    CarouselView$CarouselAdapter(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    final CarouselView carouselView;
    final List items = new ArrayList<>();
    private final RecycleBin<Integer> recycleBin = new RecycleBin<>(10, 3);
    CarouselView$ViewAdapter viewAdapter;

    @Override
    public final int getCount() {
        return items.size();
    }

    final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = getItem(position);
        int viewType = viewAdapter.getViewType(position);
        // A recycled view of the same view type, if the bin holds one, is passed to getView as the
        // view to reuse.
        View recyclable = recycleBin.obtain(viewType, View.class);
        // Tiles then get the child size that CarouselView worked out in its last measure pass.
        View v = viewAdapter.getView(item, position, recyclable, container);

        // inject child width and height
        if (v instanceof CarouselView$CarouselTile) {
            ((CarouselView$CarouselTile) v).setTileSize(carouselView.childWidth, carouselView.childHeight);
        }

        container.addView(v);
        return v;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        getItem(position);
        recycleBin.recycle(viewAdapter.getViewType(position), object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The object that stands for each page is the view itself, so identity comparison matches
        // a page to its view.
        return view == object;
    }


}

/*
 * Pages a fixed list of items as image views in a pager, with subclasses turning each item into an
 * Image through toImage. instantiateItem builds a fresh view for each page and adds it to the
 * container, and destroyItem removes it again. The view itself serves as the page key.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * General view adapter that holds FLImageViews
 * <p/>
 * Subclasses must provide a method for reducing each T item to an Image
 */
public abstract class SimpleFLImageViewAdapter<T> extends PagerAdapter {
    /**
     * Private copy of the constructor's list, so later changes to the caller's list do not alter
     * the pages.
     */
    private final List<T> items = new ArrayList<>();
    private SparseArray<View> viewsByPosition;

    public SimpleFLImageViewAdapter(List<T> list) {
        viewsByPosition = new SparseArray<>();

        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        T itemAtPosition = items.get(position);
        FLImageView currentView = new FLImageView(container.getContext());
        currentView.setBackgroundResource(R.color.image_placeholder_background);
        currentView.setFade(true);
        currentView.setImage(toImage(itemAtPosition));
        // viewsByPosition holds each live page view until destroyItem drops it.
        viewsByPosition.put(position, currentView);
        container.addView(currentView);
        return currentView;
    }

    /**
     * Converts the object into an Image
     */
    public abstract Image toImage(T object);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object currentView) {
        container.removeView((View) currentView);
        viewsByPosition.remove(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}

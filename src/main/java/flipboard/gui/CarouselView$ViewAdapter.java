package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the tile views of a carousel.
 */
public interface CarouselView$ViewAdapter<T> {
    /**
     * Kind of view for the item at position; views are only reused for the same kind.
     */
    int getViewType(int position);

    /**
     * The tile for item, reusing recyclable (which may be null) when it fits.
     */
    View getView(T item, int position, View recyclable, ViewGroup container);
}

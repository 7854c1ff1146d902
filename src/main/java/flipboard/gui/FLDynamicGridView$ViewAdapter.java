/*
 * The contract between the grid and its data: the grid asks for view types and tiles, and reports
 * clicks, finished drags and whether an item may be dragged.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the tiles of an FLDynamicGridView for its items and hears clicks and finished drags.
 */
public interface FLDynamicGridView$ViewAdapter {

    int getViewTypeCount();

    /** A number from 0 to getViewTypeCount() - 1; items of one type can trade places by dragging. */
    int getItemViewType(Object item);

    View getView(int position, Object item, View convertView, ViewGroup parent);

    /**
     * Receives the item rather than its position, so an adapter that needs the index has to find
     * it itself.
     */
    void onItemClick(Object item);

    /**
     * Called when a dragged tile is dropped. fromItem moved from indexFrom to indexTo (the same
     * index when it was dropped where it started); toItem is the item of the same type that now
     * follows it, or null when none does.
     */
    void onItemMoved(int indexFrom, Object fromItem, int indexTo, Object toItem);

    /** Whether a long press on the item starts dragging it. */
    boolean isDraggable(Object item);
}

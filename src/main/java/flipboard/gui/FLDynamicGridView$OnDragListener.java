/*
 * A single callback, given the item whose tile was picked up when a drag starts.
 */
package flipboard.gui;

/**
 * Hears that the user picked up a tile of an FLDynamicGridView.
 */
public interface FLDynamicGridView$OnDragListener {
    void onDragStarted(Object item);
}

/*
 * Callbacks an EditableListView makes around a drag: onDragStart when a row is picked up, then
 * onItemMoved followed by onDragEnd when it is released or cancelled.
 */
package flipboard.gui;

/**
 * Hears a row of an EditableListView being picked up, moved and dropped. Positions are adapter
 * positions (header views not counted).
 */
public interface EditableListView$DragListener {
    void onDragStart(Object item);

    void onDragEnd(Object item);

    /** The dragged row was dropped on the row at newIndex (the same index when it did not move). */
    void onItemMoved(int originalIndex, int newIndex);
}

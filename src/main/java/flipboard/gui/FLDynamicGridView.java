/*
 * Shows a list of items as a grid the user can reorder by dragging, with an optional header
 * spanning the first row. The view owns an FLDynamicGridAdapter that places the header, then
 * filler cells, then the items into grid positions. The adapter leaves item views, clicks, drag
 * permission and the move callback to the view adapter. A long press on a draggable item starts a
 * drag, and onTouchEvent then swallows events until the finger lifts. endDrag then moves the item
 * in the adapter's list and reports the move. firstItemPosition, shared by both classes, maps grid
 * positions to item indexes.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of tiles that can be reordered: a long press picks a draggable tile up, and dropping it
 * over another tile moves it there. An optional header fills the first row.
 */
public class FLDynamicGridView extends GridView {
    public FLDynamicGridAdapter adapter;
    /** Grid position of the first item (after the header row). */
    public int firstItemPosition;
    /** True while a tile is being dragged. */
    public boolean dragging;
    /**
     * Told when a drag begins, with the dragged item.
     */
    FLDynamicGridView$OnDragListener dragListener;
    /**
     * Grid position of the tile being dragged, -1 when no drag is on; endDrag resets it.
     */
    private int dragFrom = -1;
    /**
     * The dragged tile's view, dimmed during the drag and set back to full opacity at its end.
     */
    private View dragView;
    /** The number of columns asked for; GridView reports its own only after a layout. */
    private int columns;

    public FLDynamicGridView(Context context) {
        super(context);
        init();
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The adapter is made before setNumColumns runs below, so that override can refresh it;
        // while the GridView constructor runs it is still null and the override skips the refresh.
        adapter = new FLDynamicGridAdapter(this);
        // GridView's constructor has set the layout's number of columns: 1 where the layout gives none
        if (columns <= 1) {
            // Example: a screen 700 dp wide gets 3 columns, one 360 dp wide gets 2.
            setNumColumns(getResources().getConfiguration().screenWidthDp >= 600 ? 3 : 2);
        }
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Taps are dropped while a drag is on, and nothing happens without a view adapter
                // or on a cell with no item.
                if (item != null && adapter.viewAdapter != null && !dragging) {
                    adapter.viewAdapter.onItemClick(item);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // Cells with no item, and items the view adapter keeps fixed, start no drag and
                // return false; returning true consumes the press so no click follows it.
                if (item == null || adapter.viewAdapter == null || !adapter.viewAdapter.isDraggable(item)) {
                    return false;
                }
                startDrag(position, view);
                return true;
            }
        });
    }

    public final void setViewAdapter(FLDynamicGridView$ViewAdapter viewAdapter) {
        adapter.viewAdapter = viewAdapter;
        // set again: the grid takes the number of view types (the view adapter's) when it is set
        setAdapter(adapter);
    }

    public final void setItems(List<?> items) {
        // The list is copied, so reorders change only the adapter's copy and never the caller's
        // list.
        adapter.items = new ArrayList<Object>(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The view shown before the tiles, in the first row.
     */
    public final void setHeaderView(View headerView) {
        adapter.headerView = headerView;
        // With a header the whole first row is reserved. For 3 columns the header is position 0,
        // positions 1 and 2 are fillers, and the first item is position 3.
        firstItemPosition = headerView != null ? columns : 0;
        adapter.notifyDataSetChanged();
        if (headerView != null) {
            // a header that grows later (its counts come in) takes the header row's filler cells along
            headerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (bottom - top != oldBottom - oldTop) {
                    // The refresh is posted rather than run at once because the change is reported
                    // during a layout pass; it makes the fillers take the new height.
                    post(adapter::notifyDataSetChanged);
                }
            });
        }
    }

    /**
     * Width of a column; before the first layout, the width divided by the number of columns.
     */
    public final int getColumnWidthSafe() {
        int columnWidth = getColumnWidth();
        if (columnWidth > 0) {
            return columnWidth;
        }
        // Example: a 1080 px wide screen with no padding and 2 columns gives 540 px; Math.max
        // keeps a zero column count from dividing by zero.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (width - getPaddingLeft() - getPaddingRight()) / Math.max(1, columns);
    }

    public final void setOnDragListener(FLDynamicGridView$OnDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = numColumns;
        if (adapter != null && adapter.headerView != null) {
            // The reserved header row follows the column count, so item positions shift and the
            // grid must be refreshed.
            firstItemPosition = numColumns;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the drag and dims the picked tile; the drag ends only through endDrag, on an up or
     * cancel event.
     */
    final void startDrag(int position, View view) {
        dragging = true;
        dragFrom = position;
        dragView = view;
        view.setAlpha(0.5f);
        if (dragListener != null) {
            dragListener.onDragStarted(adapter.getItem(position));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag the grid scrolls and clicks as usual.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Only the lift point matters: pointToPosition gives the cell under the finger, or
                // INVALID_POSITION (-1) when it is over no cell.
                int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                endDrag(dropPosition);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag(-1);
                return true;
            default:
                // Moves are consumed so the grid neither scrolls nor starts a click while a tile
                // is held.
                return true;
        }
    }

    private void endDrag(int dropPosition) {
        if (dragView != null) {
            dragView.setAlpha(1f);
        }
        // itemIndex turns grid positions into list indexes; -1 stays -1, and positions in the
        // header row give negative indexes.
        int from = adapter.itemIndex(dragFrom);
        // only items of one type trade places: a tile dropped on no tile, or on one of another type
        // (such as a last fixed tile), goes back
        Object dragged = adapter.getItem(dragFrom);
        Object target = adapter.getItem(dropPosition);
        boolean sameType = dragged != null && target != null && adapter.viewAdapter.getItemViewType(target) == adapter.viewAdapter.getItemViewType(dragged);
        // When the drop is refused, to equals from and the item goes back where it was; the move
        // is still reported, with equal indexes.
        int to = sameType ? adapter.itemIndex(dropPosition) : from;
        // Drag state is cleared before any early return, so the next touch is handled normally
        // again.
        dragging = false;
        dragView = null;
        dragFrom = -1;
        // An index outside the list leaves the items unchanged and reports nothing.
        if (from < 0 || from >= adapter.items.size()) {
            return;
        }
        // Example with items A B C D: dragging A (0) onto C (2) removes A, leaving B C D, and
        // inserts A at 2, giving B C A D. Dragging D (3) onto B (1) gives A D B C. A tile thus
        // lands at its target's index whichever way it moves.
        Object item = adapter.items.remove(from);
        // After the removal the list is one shorter, and the clamp keeps the insert index within
        // it.
        to = Math.min(to, adapter.items.size());
        adapter.items.add(to, item);
        // the item of the same type that now follows it: a last fixed tile is none
        Object next = to + 1 < adapter.items.size() ? adapter.items.get(to + 1) : null;
        if (next != null && adapter.viewAdapter.getItemViewType(next) != adapter.viewAdapter.getItemViewType(item)) {
            next = null;
        }
        adapter.notifyDataSetChanged();
        if (adapter.viewAdapter != null) {
            // Reports the old and new list indexes, the item, and the item it now stands before:
            // null when it is last or is followed by an item of another type.
            adapter.viewAdapter.onItemMoved(from, item, to, next);
        }
    }

    /**
     * Adapter behind the grid: the header row (if any), then the items, drawn by the view
     * adapter.
     */
    public static class FLDynamicGridAdapter extends BaseAdapter {
        final FLDynamicGridView grid;
        /**
         * Supplies item views, view types, click handling, drag permission and the move callback.
         */
        FLDynamicGridView$ViewAdapter viewAdapter;
        List<Object> items = new ArrayList<>();
        View headerView;

        FLDynamicGridAdapter(FLDynamicGridView grid) {
            this.grid = grid;
        }

        public static View getHeaderView(FLDynamicGridAdapter adapter) {
            return adapter.headerView;
        }

        /**
         * Example: with a 2-column header row, grid position 5 is item 3, and position 0 gives -2,
         * which getItem treats as no item.
         */
        final int itemIndex(int position) {
            return position < 0 ? -1 : position - grid.firstItemPosition;
        }

        @Override
        public int getCount() {
            // The header row takes firstItemPosition cells (the header plus fillers), or none
            // without a header.
            return grid.firstItemPosition + items.size();
        }

        @Override
        public Object getItem(int position) {
            int index = itemIndex(position);
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Adds two types beyond the view adapter's. Fillers use the last one, so they are
            // never recycled as item views, and the header uses IGNORE_ITEM_VIEW_TYPE and is never
            // recycled. Example: a view adapter with 3 types gives 5, with fillers as type 4.
            return (viewAdapter != null ? viewAdapter.getViewTypeCount() : 1) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < grid.firstItemPosition) {
                return position == 0 ? IGNORE_ITEM_VIEW_TYPE : getViewTypeCount() - 1;
            }
            return viewAdapter != null ? viewAdapter.getItemViewType(getItem(position)) : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header-row cells are disabled, so taps on them fire no item click.
            return position >= grid.firstItemPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < grid.firstItemPosition) {
                if (position == 0) {
                    if (headerView.getParent() instanceof ViewGroup && headerView.getParent() != parent) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    // The header spans the row: the grid measures a cell of a set width at that width
                    // (others at the column's), and the row's other cells lie empty under it.
                    int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; before the grid has a width,
                    // the header falls back to matching its parent.
                    headerView.setLayoutParams(new AbsListView.LayoutParams(width > 0 ? width : -1, -2));
                    return headerView;
                }
                // The rest of the header row stays empty, as high as the header (measured first, in
                // the row's first cell): the grid starts the next row below the row's last cell.
                View filler = convertView != null ? convertView : new FrameLayout(parent.getContext());
                // A filler built before the header's first measure gets height 0; the refresh
                // posted by the header's layout listener corrects it.
                filler.setMinimumHeight(headerView.getMeasuredHeight());
                return filler;
            }
            // Hands the view adapter the list index as well as the item.
            return viewAdapter.getView(itemIndex(position), getItem(position), convertView, parent);
        }
    }
}

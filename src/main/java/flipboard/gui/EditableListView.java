/*
 * Turns a long press into a drag. startDrag snapshots the row into a bitmap and records positions;
 * onTouchEvent then moves the snapshot and tracks the row under the finger; endDrag reports the
 * result and clears the state; and dispatchDraw paints the snapshot above the rows. lastTouchY is
 * recorded on every touch-down so that startDrag, called later from the long-click listener, knows
 * where the finger grabbed the row. While a drag lasts, every touch event is consumed here instead
 * of scrolling the list.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;

/**
 * List whose editable rows can be reordered: a long press on a row whose item can be edited picks
 * it up, a copy of the row follows the finger, and releasing it over another row reports the move
 * to the drag listener (which reorders the data). The list scrolls when the finger nears its top
 * or bottom edge.
 */
public class EditableListView extends ListView {
    /** Whether back on this list steps the drawer back even when the list is its root page. */
    public boolean handlesBack;
    EditableListView$DragListener dragListener;
    boolean dragging;
    Object dragItem;
    /**
     * dragFrom and dragTo are list positions that count header views; endDrag subtracts the header
     * count before reporting.
     */
    int dragFrom;
    int dragTo;
    /** Picture of the dragged row, drawn where the finger is. */
    Bitmap dragBitmap;
    int dragLeft;
    /**
     * Set on each move to the finger's y minus touchOffsetY, so the snapshot keeps its grab point
     * under the finger.
     */
    int dragTop;
    /** Distance from the top of the dragged row to the finger. */
    int touchOffsetY;
    int lastTouchY;

    public EditableListView(Context context) {
        super(context);
        init();
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Returning startDrag's result tells the list whether the long press was consumed.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public void setDragListener(EditableListView$DragListener dragListener) {
        this.dragListener = dragListener;
    }

    boolean startDrag(View row, int position) {
        Object item = getItemAtPosition(position);
        // Declines, letting the long press go on as usual, when no listener is set or the item is
        // not a ContentDrawerListItem whose canEdit is true.
        if (dragListener == null || !(item instanceof ContentDrawerListItem) || !((ContentDrawerListItem) item).canEdit()) {
            return false;
        }
        dragging = true;
        dragItem = item;
        dragFrom = position;
        dragTo = position;
        // Draws the row into an ARGB_8888 bitmap of its current size, 4 bytes a pixel: a 1080x168
        // row takes 725,760 bytes.
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragLeft = row.getLeft();
        dragTop = row.getTop();
        // Uses the touch-down y: a touch at y 300 on a row whose top is 260 gives an offset of 40,
        // keeping that spot under the finger.
        touchOffsetY = lastTouchY - row.getTop();
        if (getParent() != null) {
            // Stops ancestors from intercepting the rest of this gesture while the row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        dragListener.onDragStart(item);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded even when not dragging, for startDrag to read when the long press fires.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) event.getY();
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        lastTouchY = y;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTop = y - touchOffsetY;
                // Samples the horizontal middle, so the target is whichever row lies at the
                // finger's height.
                int position = pointToPosition(getWidth() / 2, y);
                // Gaps, headers and footers are ignored, so dragTo keeps the last real row the
                // finger crossed.
                if (position != INVALID_POSITION && position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()) {
                    dragTo = position;
                }
                // near an edge the list scrolls so rows out of sight can be reached
                int edge = getHeight() / 8;
                // On an 800-pixel list the band is 100 pixels, and each move inside it scrolls 50
                // pixels over 50 ms.
                if (y < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                invalidate();
                break;
            // A release drops the row at dragTo; a cancel falls back to dragFrom.
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        return true;
    }

    void endDrag(boolean drop) {
        Object item = dragItem;
        int from = dragFrom - getHeaderViewsCount();
        // A cancel reports from and to as the same index. With one header, picking up position 3
        // and dropping on position 5 reports onItemMoved(2, 4).
        int to = (drop ? dragTo : dragFrom) - getHeaderViewsCount();
        // State is cleared before the callbacks run, so they already see the list as not dragging.
        dragging = false;
        dragItem = null;
        dragBitmap = null;
        // onItemMoved always comes before onDragEnd, even when nothing moved.
        dragListener.onItemMoved(from, to);
        dragListener.onDragEnd(item);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it covers every row; dragLeft keeps the row's original left,
        // so the copy moves only vertically.
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragLeft, dragTop, null);
        }
    }
}

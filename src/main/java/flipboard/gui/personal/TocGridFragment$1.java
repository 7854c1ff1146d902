package flipboard.gui.personal;

import flipboard.gui.FLDynamicGridView$OnDragListener;

/**
 * Slides the remove button in while a section tile is being dragged; dropping on it removes the
 * section. Pull-to-refresh is off until the drop (TocViewAdapter.onItemMoved), or it would take the
 * drag's first downward move; it ignores a child's requestDisallowInterceptTouchEvent, so the
 * request goes to its parent, for the phone's tabs, which would take a sideways move.
 */
class TocGridFragment$1 implements FLDynamicGridView$OnDragListener {
    final TocGridFragment fragment;

    TocGridFragment$1(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDragStarted(Object item) {
        fragment.imageButton.setImageResource(2130837769);
        fragment.swipeRefreshLayout.setEnabled(false);
        fragment.swipeRefreshLayout.getParent().requestDisallowInterceptTouchEvent(true);
        fragment.imageButton.animate().translationX(0).setDuration(225L);
    }
}

package flipboard.gui.personal;

/**
 * Restores the add button's icon a while after a drag ended (the drag turned it into the remove
 * button).
 */
class TocGridFragment$TocViewAdapter$1 implements Runnable {
    final TocGridFragment$TocViewAdapter adapter;

    TocGridFragment$TocViewAdapter$1(TocGridFragment$TocViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.fragment.imageButton.setImageResource(2130837769);
        adapter.fragment.imageButton.animate().translationX(0).setDuration(225L);
    }
}

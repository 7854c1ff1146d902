package flipboard.gui.section.item;

class RateMeItemView$2 implements Runnable {
    final RateMeItemView itemView;

    RateMeItemView$2(RateMeItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {
        // Forces a redraw after the no-path animations end.
        itemView.invalidate();
    }
}

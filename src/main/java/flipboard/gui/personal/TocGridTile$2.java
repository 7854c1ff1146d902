package flipboard.gui.personal;

/**
 * The tile's section finished fetching: show its new cover and hide the spinner.
 */
class TocGridTile$2 implements Runnable {
    final TocGridTile tile;

    TocGridTile$2(TocGridTile tile) {
        this.tile = tile;
    }

    @Override
    public void run() {
        tile.updateContent();
    }
}

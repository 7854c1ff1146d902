package flipboard.gui.personal;

import android.view.View;

/**
 * The tile's section started fetching: show the spinner.
 */
class TocGridTile$1 implements Runnable {
    final TocGridTile tile;

    TocGridTile$1(TocGridTile tile) {
        this.tile = tile;
    }

    @Override
    public void run() {
        tile.spinner.setVisibility(View.VISIBLE);
    }
}

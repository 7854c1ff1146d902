/*
 * Receives taps on magazine tiles and on the create-new-magazine tile.
 */
package flipboard.gui.section.component;

import flipboard.model.Magazine;

public interface MagazineGridComponent$OnMagazineSelectedListener {
    public void onMagazineSelected(Magazine magazine);
    public void onCreateTileSelected();
}

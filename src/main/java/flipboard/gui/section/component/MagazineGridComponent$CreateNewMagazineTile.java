/*
 * Tile object that only holds the MagazineGridComponent it belongs to and carries no state of its
 * own.
 */
package flipboard.gui.section.component;

/**
 * The "create new magazine" tile placed after the user's magazines in an editable grid.
 */
class MagazineGridComponent$CreateNewMagazineTile {
    final MagazineGridComponent component;

    MagazineGridComponent$CreateNewMagazineTile(MagazineGridComponent component) {
        this.component = component;
    }
}

package flipboard.gui.actionbar;

import flipboard.app.R;

/**
 * Inflates the reader menu into each toolbar.
 */
class CompositeFLToolbar$1 implements CompositeFLToolbar$ApplyFunc {
    final int menuId;
    final CompositeFLToolbar owner;

    CompositeFLToolbar$1(CompositeFLToolbar compositeFLToolbar) {
        this.owner = compositeFLToolbar;
        this.menuId = R.menu.menu_reader;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.inflateMenu(this.menuId);
    }
}

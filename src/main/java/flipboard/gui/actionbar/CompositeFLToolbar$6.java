package flipboard.gui.actionbar;

/**
 * Removes the item from each menu; an id that is not in a menu is left alone.
 */
class CompositeFLToolbar$6 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final int id;

    CompositeFLToolbar$6(CompositeFLToolbar compositeFLToolbar, int i) {
        this.owner = compositeFLToolbar;
        this.id = i;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.getMenu().removeItem(this.id);
    }
}

package flipboard.gui.actionbar;

/**
 * Items are added with id 0, so they cannot later be told apart by id.
 */
class CompositeFLToolbar$5 implements CompositeFLToolbar$ApplyFunc {
    final int id;
    final CompositeFLToolbar owner;

    final CharSequence title;

    CompositeFLToolbar$5(CompositeFLToolbar compositeFLToolbar, CharSequence charSequence) {
        this.owner = compositeFLToolbar;
        this.title = charSequence;
        this.id = 0;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.getMenu().add(0, this.id, 0, this.title);
    }
}

package flipboard.gui.actionbar;

/**
 * Inflates each toolbar's optional menu.
 */
public class CompositeFLToolbar$2 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    public CompositeFLToolbar$2(CompositeFLToolbar compositeFLToolbar) {
        this.owner = compositeFLToolbar;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.inflateOptionalMenu();
    }
}

package flipboard.gui.actionbar;

/**
 * Installs the options listener again on each toolbar.
 */
class CompositeFLToolbar$13 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    CompositeFLToolbar$13(CompositeFLToolbar compositeFLToolbar) {
        this.owner = compositeFLToolbar;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.installOptionsListener();
    }
}

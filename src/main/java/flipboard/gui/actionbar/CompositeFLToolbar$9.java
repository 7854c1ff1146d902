package flipboard.gui.actionbar;

/**
 * Turns the divider on or off for each toolbar.
 */
class CompositeFLToolbar$9 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final boolean enabled;

    CompositeFLToolbar$9(CompositeFLToolbar compositeFLToolbar, boolean z) {
        this.owner = compositeFLToolbar;
        this.enabled = z;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.setDividerEnabled(this.enabled);
    }
}

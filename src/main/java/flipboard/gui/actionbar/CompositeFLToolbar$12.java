package flipboard.gui.actionbar;

/**
 * Assumes every toolbar returns a follow button; a null one would throw.
 */
class CompositeFLToolbar$12 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final int visibility;

    CompositeFLToolbar$12(CompositeFLToolbar compositeFLToolbar, int i) {
        this.owner = compositeFLToolbar;
        this.visibility = i;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.getFollowButton().setVisibility(this.visibility);
    }
}

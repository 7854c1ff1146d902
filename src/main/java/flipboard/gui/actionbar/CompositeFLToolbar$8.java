package flipboard.gui.actionbar;

/**
 * The first value passed to setNavigationAndLogo is always true; only the second one varies.
 */
public class CompositeFLToolbar$8 implements CompositeFLToolbar$ApplyFunc {
    final boolean firstFlag;
    final CompositeFLToolbar owner;
    final boolean secondFlag;

    public CompositeFLToolbar$8(CompositeFLToolbar compositeFLToolbar, boolean z) {
        this.owner = compositeFLToolbar;
        this.firstFlag = true;
        this.secondFlag = z;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.setNavigationAndLogo(this.firstFlag, this.secondFlag);
    }
}

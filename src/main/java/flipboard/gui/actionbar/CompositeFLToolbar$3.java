package flipboard.gui.actionbar;

import android.support.v7.widget.Toolbar;

/**
 * Adds the listener to each toolbar, so one click handler serves whichever toolbar is shown.
 */
class CompositeFLToolbar$3 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final Toolbar.OnMenuItemClickListener listener;

    CompositeFLToolbar$3(CompositeFLToolbar compositeFLToolbar, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        this.owner = compositeFLToolbar;
        this.listener = onMenuItemClickListener;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.addMenuItemClickListener(this.listener);
    }
}

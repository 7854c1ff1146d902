package flipboard.gui.actionbar;

import android.view.MenuItem;

/**
 * Shows or hides the item with this id, skipping toolbars whose menu does not have it.
 */
class CompositeFLToolbar$4 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final int id;

    final boolean visible;

    CompositeFLToolbar$4(CompositeFLToolbar compositeFLToolbar, int i, boolean z) {
        this.owner = compositeFLToolbar;
        this.id = i;
        this.visible = z;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        MenuItem item = toolbar.getMenu().findItem(this.id);
        if (item != null) {
            item.setVisible(this.visible);
        }
    }
}

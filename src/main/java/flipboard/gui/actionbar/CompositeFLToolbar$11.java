package flipboard.gui.actionbar;

import android.view.MenuItem;

/**
 * Renames the menu item with this id, skipping toolbars whose menu does not have it.
 */
class CompositeFLToolbar$11 implements CompositeFLToolbar$ApplyFunc {
    final CompositeFLToolbar owner;

    final int id;

    final String title;

    CompositeFLToolbar$11(CompositeFLToolbar compositeFLToolbar, int i, String str) {
        this.owner = compositeFLToolbar;
        this.id = i;
        this.title = str;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        MenuItem item = toolbar.getMenu().findItem(this.id);
        if (item != null) {
            item.setTitle(this.title);
        }
    }
}

package flipboard.gui.actionbar;

import android.view.MenuItem;

import flipboard.app.R;

/**
 * Needs action_item in every menu, since a missing item throws here; it is set never to show as an
 * action.
 */
class CompositeFLToolbar$7 implements CompositeFLToolbar$ApplyFunc {
    final int id;
    final CompositeFLToolbar owner;
    final int flag;

    CompositeFLToolbar$7(CompositeFLToolbar compositeFLToolbar) {
        this.owner = compositeFLToolbar;
        this.id = R.id.action_item;
        this.flag = MenuItem.SHOW_AS_ACTION_NEVER;
    }

    @Override
    public final void apply(FLToolbar toolbar) {
        toolbar.getMenu().findItem(this.id).setShowAsAction(this.flag);
    }
}

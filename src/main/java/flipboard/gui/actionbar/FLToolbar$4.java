package flipboard.gui.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class FLToolbar$4 implements Toolbar.OnMenuItemClickListener {
  final FLToolbar toolbar;

  FLToolbar$4(FLToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Returns whatever the activity's handler returns, so an unhandled item passes on to older
    // listeners.
    return toolbar.activity.onOptionsItemSelected(item);
  }
}

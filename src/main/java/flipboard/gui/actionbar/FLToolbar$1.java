package flipboard.gui.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Passes a menu click to the toolbar's listeners until one handles it.
 */
class FLToolbar$1 implements Toolbar.OnMenuItemClickListener {
  final FLToolbar toolbar;

  FLToolbar$1(FLToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean handled = false;
    // Listeners are asked newest first. The first one that returns true stops the loop, and false
    // is returned if none handle the click.
    for (Toolbar.OnMenuItemClickListener listener : toolbar.menuItemClickListeners) {
      handled = listener.onMenuItemClick(item);
      if (handled) {
        break;
      }
    }
    return handled;
  }
}

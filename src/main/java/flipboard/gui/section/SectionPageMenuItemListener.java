/*
 * Opens the URL of a web-link toolbar item, found by the hash code of the clicked item's title in
 * the map built by SectionPage's constructor. Items with no matching key get false, so this
 * listener leaves them unhandled.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.util.FlipboardUtil;

class SectionPageMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final SectionPage page;
    final ArrayMap menuItems;

    SectionPageMenuItemListener(SectionPage page, ArrayMap menuItems) {
        this.page = page;
        this.menuItems = menuItems;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getTitle() != null && menuItems.containsKey(menuItem.getTitle().hashCode())) {
            // The cast requires the page's context to be an Activity.
            FlipboardUtil.openUrl((Activity) page.getContext(), (String) menuItems.get(menuItem.getTitle().hashCode()));
            return true;
        }
        return false;
    }
}

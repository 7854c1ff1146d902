/*
 * Handles the author popover's toolbar menu. Its single item is added only for authors whose
 * section link names a user, and it opens the section menu for that link, passing the popover
 * window along.
 */
package flipboard.gui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.util.SocialHelper;

class AuthorPopoverMenuListener implements Toolbar.OnMenuItemClickListener {
    final CommentaryList list;
    final CommentaryList$AuthorDetails details;
    final FLPopoverWindow window;

    AuthorPopoverMenuListener(CommentaryList list, CommentaryList$AuthorDetails details, FLPopoverWindow window) {
        this.list = list;
        this.details = details;
        this.window = window;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.author_popover_menu_item) {
            SocialHelper.showSectionMenu(list.activity, list.section, this.details.sectionLink, list.feedItem, this.window);
            return true;
        }
        // Returning false reports any other item as not handled.
        return false;
    }
}

/*
 * Shows a comment's overflow popup menu when its icon is tapped; the menu's items were prepared in
 * addComment.
 */
package flipboard.gui;

import android.view.View;
import android.widget.PopupMenu;

class MenuOpenClickListener implements View.OnClickListener {
    final CommentaryList list;
    final PopupMenu menu;

    MenuOpenClickListener(CommentaryList list, PopupMenu menu) {
        this.list = list;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}

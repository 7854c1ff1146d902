package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Section;

/**
 * The "loading more" row at the end of the notifications while the feed has more to give.
 */
class NotificationsFragment$2 implements ContentDrawerListItem {
    final NotificationsFragment fragment;
    final Section section;

    NotificationsFragment$2(NotificationsFragment fragment, Section section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public int getItemType() {
        return ContentDrawerListItem.LOADING;
    }
}

package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.Section;

/**
 * The "loading more" row at the end of the notifications while the feed has more to give.
 */
class NotificationsAndSharedWithYouFragment$2 implements ContentDrawerListItem {
    final NotificationsAndSharedWithYouFragment fragment;
    final Section section;

    NotificationsAndSharedWithYouFragment$2(NotificationsAndSharedWithYouFragment fragment, Section section) {
        this.fragment = fragment;
        this.section = section;
    }

    @Override
    public int getItemType() {
        return ContentDrawerListItem.LOADING;
    }
}

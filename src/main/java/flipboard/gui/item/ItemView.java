/*
 * Contract for views showing one feed item of a section: the item is set together with its section
 * and can be read back.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A view that shows one feed item of a section.
 */
public interface ItemView {
    void setItem(Section section, FeedItem item);

    FeedItem getItem();
}

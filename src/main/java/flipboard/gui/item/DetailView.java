/*
 * A detail-screen page; it exposes the feed item it shows.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A page of the detail screen that shows one item.
 */
public interface DetailView {
    FeedItem getItem();
}

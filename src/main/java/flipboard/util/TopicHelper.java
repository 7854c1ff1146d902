/*
 * Picks the first topic among an item's section links, returning null when the item has none.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

/**
 * Finds the topic an item is tagged with.
 */
public class TopicHelper {

    /** The item's first topic link, or null when it has none. */
    public static FeedSectionLink findTopicLink(FeedItem item) {
        // A null link list yields null instead of an exception.
        if (item.sectionLinks != null) {
            for (FeedSectionLink link : item.sectionLinks) {
                if (link.isTopic()) {
                    return link;
                }
            }
        }
        return null;
    }
}

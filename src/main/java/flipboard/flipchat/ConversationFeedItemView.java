/*
 * Contract for views that render a FeedItem within a given Section.
 */
package flipboard.flipchat;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface ConversationFeedItemView {
    void bindItem(Section section, FeedItem feedItem);
}

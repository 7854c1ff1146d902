/*
 * Bus message for a hidden feed item, carrying the item and the resource id of its note.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

public class SectionFragment$ItemHidden extends SectionFragment$UserBusMessage {
    public final FeedItem item;

    public SectionFragment$ItemHidden(FeedItem item, int messageResId) {
        super(messageResId);
        this.type = SectionFragment$UserBusMessage$Type.ITEM_HIDDEN;
        this.item = item;
    }
}

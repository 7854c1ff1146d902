package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Iterator;

import rx.functions.Action1;

/**
 * Bus handler for user actions that remove content. ITEM_HIDDEN replaces the hidden item's view
 * with the message's text resource. SOURCE_MUTED checks the items of each group, skipping groups
 * with null items, and replaces the view of each item now muted in this section. It then drops
 * muted items from the ungrouped list.
 */
class SectionFragment$15 implements Action1 {
    final SectionFragment this$0;

    SectionFragment$15(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void call(Object obj) {
        SectionFragment$UserBusMessage userBusMessage = (SectionFragment$UserBusMessage) obj;
        if (userBusMessage.type == SectionFragment$UserBusMessage$Type.ITEM_HIDDEN) {
            this.this$0.replaceItemView(((SectionFragment$ItemHidden) userBusMessage).item, userBusMessage.messageResId);
        } else if (userBusMessage.type == SectionFragment$UserBusMessage$Type.SOURCE_MUTED) {
            for (Group group : this.this$0.groups) {
                if (group.items != null) {
                    for (FeedItem feedItem : group.items) {
                        if (this.this$0.flipboardManager.user.isItemMuted(feedItem, this.this$0.section.tocSection.remoteid)) {
                            this.this$0.replaceItemView(feedItem, ((SectionFragment$SourceMuted) userBusMessage).messageResId);
                        }
                    }
                }
            }
            // An explicit iterator lets muted items be removed during the loop without a
            // ConcurrentModificationException.
            Iterator it = this.this$0.ungroupedItems.iterator();
            while (it.hasNext()) {
                FeedItem feedItem2 = (FeedItem) it.next();
                if (this.this$0.flipboardManager.user.isItemMuted(feedItem2, this.this$0.section.tocSection.remoteid)) {
                    it.remove();
                }
            }
        }
    }
}

/*
 * Compares on dateCreated alone. Equal dates return 0, so a stable sort such as Collections.sort
 * keeps those items in their given order.
 */
package flipboard.gui;

import java.util.Comparator;

import flipboard.model.FeedItem;

/**
 * Orders the items of a reply chain oldest first, so the quoted conversation reads top down.
 */
class ReplyChainComparator implements Comparator<FeedItem> {
    final CommentaryList list;

    ReplyChainComparator(CommentaryList list) {
        this.list = list;
    }

    @Override
    public int compare(FeedItem lhs, FeedItem rhs) {
        return lhs.dateCreated < rhs.dateCreated ? -1 : (lhs.dateCreated == rhs.dateCreated ? 0 : 1);
    }
}

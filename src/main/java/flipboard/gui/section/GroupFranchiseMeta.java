/*
 * Holds a page's franchise data. Only item and remoteId are set by the constructor; callers fill
 * in the other fields afterwards.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Ties a page to the franchise (a "group" item of the feed) its items came from: the franchise
 * item, its title and section, and where the page is among the franchise's pages.
 */
public class GroupFranchiseMeta {
    public final FeedItem item;
    public String title;
    public String franchiseId;
    public String sectionRemoteId;
    public String sectionTitle;
    /** Remote id of the franchise, for the header's click-through. */
    public String remoteId;
    public int pageIndex;
    public int pageCount;

    public GroupFranchiseMeta(FeedItem item) {
        this.item = item;
        // item must be non-null, since its remoteid is read here.
        this.remoteId = item.remoteid;
    }
}

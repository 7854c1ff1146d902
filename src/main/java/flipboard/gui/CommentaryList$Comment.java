/*
 * Fills one comment row's text and author fields from either a Commentary entry or a FeedItem of
 * the reply chain, converting the second-based dateCreated to milliseconds and choosing an avatar
 * URL and a section link. Both constructors call resolveAvatar last, so it sees every field
 * already set.
 */
package flipboard.gui;

import java.util.List;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

/**
 * One comment row: a "comment" entry of the item's commentary, or an item of its reply chain
 * (then commentary stays null). The timestamp is in milliseconds.
 */
class CommentaryList$Comment extends CommentaryList$AuthorDetails {
    String id;
    String text;
    long timestamp;
    List<FeedSectionLink> sectionLinks;
    /** The commentary entry this row shows; null for reply-chain items. */
    Commentary commentary;
    /** Only the user's own comments on the app's own service can be deleted. */
    boolean canDelete;

    CommentaryList$Comment(Commentary commentary) {
        this.commentary = commentary;
        id = commentary.id;
        text = commentary.text;
        // Multiplies by 1000L so the product is a long: 3,000,000 seconds gives 3,000,000,000 ms,
        // which would overflow an int.
        timestamp = commentary.dateCreated * 1000L;
        sectionLinks = commentary.sectionLinks;
        displayName = commentary.authorDisplayName;
        username = commentary.authorUsername;
        serviceName = commentary.service;
        // Takes the smallest URL of the author image; with no author image avatarUrl is null.
        avatarUrl = commentary.authorImage != null ? commentary.authorImage.getSmallestUrl() : null;
        // Only the first section link becomes the row's link; a null or empty list leaves
        // sectionLink as it was.
        if (sectionLinks != null && !sectionLinks.isEmpty()) {
            sectionLink = sectionLinks.get(0);
        }
        // True only for entries on the "flipboard" service whose userid equals the signed-in
        // user's uid; putting the constant first makes a null service give false.
        canDelete = "flipboard".equals(commentary.service) && FlipboardManager.instance.user.uid.equals(commentary.userid);
        resolveAvatar();
    }

    CommentaryList$Comment(FeedItem item) {
        id = item.id;
        text = item.getPlainText();
        timestamp = item.dateCreated * 1000L;
        sectionLinks = item.sectionLinks;
        displayName = item.authorDisplayName;
        username = item.authorUsername;
        serviceName = item.service;
        avatarUrl = item.authorImage != null ? item.authorImage.getSmallestUrl() : null;
        // Reply-chain items take their link from getAuthorSectionLink rather than from the first
        // of sectionLinks.
        sectionLink = item.getAuthorSectionLink();
        resolveAvatar();
    }
}

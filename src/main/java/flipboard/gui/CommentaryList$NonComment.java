/*
 * Fills the author fields of one avatar in a like, share or link group, from either a section link
 * or a Commentary entry, and calls resolveAvatar once the fields are set.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedSectionLink;

/**
 * One avatar of a like, share, "shared with" or text-link group: who it is and which section the
 * avatar's popover links to.
 */
class CommentaryList$NonComment extends CommentaryList$AuthorDetails {

    /** A "textLink" section link of the item: the linked section's title and picture. */
    CommentaryList$NonComment(FeedSectionLink link) {
        displayName = link.title;
        username = link.username;
        serviceName = link.service;
        avatarUrl = link.image != null ? link.image.getSmallestUrl() : null;
        // The link itself becomes the avatar's target, whereas the Commentary constructor takes
        // the author's first section link.
        sectionLink = link;
        resolveAvatar();
    }

    /** A like, share or "shared with" entry: its author, linked to the author's first section link. */
    CommentaryList$NonComment(Commentary commentary) {
        displayName = commentary.authorDisplayName;
        username = commentary.authorUsername;
        serviceName = commentary.service;
        avatarUrl = commentary.authorImage != null ? commentary.authorImage.getSmallestUrl() : null;
        // A null or empty list leaves sectionLink as it was, so such an avatar gets no link.
        if (commentary.sectionLinks != null && !commentary.sectionLinks.isEmpty()) {
            sectionLink = commentary.sectionLinks.get(0);
        }
        resolveAvatar();
    }
}

/*
 * Sorts Commentary entries by ascending dateCreated, so the earliest entry comes first.
 */
package flipboard.gui;

import java.util.Comparator;

import flipboard.model.Commentary;

/**
 * Orders comments oldest first, the order in which they were written.
 */
class CommentComparator implements Comparator<Commentary> {
    final CommentaryList list;

    CommentComparator(CommentaryList list) {
        this.list = list;
    }

    @Override
    public int compare(Commentary lhs, Commentary rhs) {
        // Compares explicitly rather than subtracting, so far-apart timestamps cannot overflow
        // into the wrong sign; equal dates compare as 0.
        return lhs.dateCreated < rhs.dateCreated ? -1 : (lhs.dateCreated == rhs.dateCreated ? 0 : 1);
    }
}

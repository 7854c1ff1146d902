/*
 * Single-method callback that HasCommentaryItem calls, passing itself, after its commentary
 * changes.
 */
package flipboard.model;

/**
 * Told when the social activity of an item changes.
 */
public interface HasCommentaryItem$CommentaryChangedObserver {

    void onCommentaryChanged(HasCommentaryItem item);
}

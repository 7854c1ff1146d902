package flipboard.model;

/**
 * Removes a deleted comment from an item's social activity.
 */
class HasCommentaryItem$1 implements Runnable {

    final HasCommentaryItem item;
    final Commentary comment;

    HasCommentaryItem$1(HasCommentaryItem item, Commentary comment) {
        this.item = item;
        this.comment = comment;
    }

    @Override
    public void run() {
        item.removeComment(comment);
    }
}

/*
 * Runnable that calls rebuildComments, posted whenever the item's commentary changes.
 */
package flipboard.gui;

class RefreshCommentsRunnable implements Runnable {
    final CommentaryList list;

    RefreshCommentsRunnable(CommentaryList list) {
        this.list = list;
    }

    @Override
    public void run() {
        list.rebuildComments();
    }
}

/*
 * Runnable that calls rebuildComments, posted by bind before the commentary fetch.
 */
package flipboard.gui;

class ReloadCommentsRunnable implements Runnable {
    final CommentaryList list;
    ReloadCommentsRunnable(CommentaryList list) {
        this.list = list;
    }

    @Override
    public void run() {
        this.list.rebuildComments();
    }
}

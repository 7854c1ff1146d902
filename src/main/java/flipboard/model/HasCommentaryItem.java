/*
 * Holds an item's commentary together with a lazily created list of observers. Every change,
 * whether through setCommentary or through removeComment posted to the UI thread, ends in
 * notifyCommentaryChanged. That method copies the observer list under the object's lock and then
 * calls each observer outside the lock. The observer list is transient, so it is not part of the
 * serialized form. Observers must call removeObserver themselves, because the item keeps strong
 * references to them.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that carries social activity (likes, comments, shares) and tells its observers when
 * that activity changes.
 */
public class HasCommentaryItem extends JsonSerializable {

    public CommentaryResult$Item commentary;
    /**
     * Null until the first addObserver call; every access holds this object's monitor.
     */
    private transient List<HasCommentaryItem$CommentaryChangedObserver> observers;

    public CommentaryResult$Item getCommentary() {
        return commentary;
    }

    /**
     * Replaces the social activity and tells the observers.
     */
    public void setCommentary(CommentaryResult$Item commentary) {
        this.commentary = commentary;
        notifyCommentaryChanged();
    }

    /**
     * Takes a deleted comment out of the social activity, on the UI thread, and tells the
     * observers.
     */
    public void removeCommentOnUIThread(Commentary comment) {
        // The removal runs inside RemoveCommentRunnable on the UI thread, not directly in this
        // call.
        FlipboardManager.instance.runOnUiThread(new RemoveCommentRunnable(this, comment));
    }

    void removeComment(Commentary comment) {
        // Counts and notifies only when the comment was really in the list, as decided by remove
        // using Commentary.equals. A null commentary, a null list or an unknown comment changes
        // nothing and tells nobody.
        if (commentary != null && commentary.commentary != null && commentary.commentary.remove(comment)) {
            // Only entries of type "comment" count, and the count never goes below zero. For
            // example, removing a like leaves the count alone, and removing a comment at count 3
            // leaves 2.
            if ("comment".equals(comment.type) && commentary.commentCount > 0) {
                commentary.commentCount--;
            }
            notifyCommentaryChanged();
        }
    }

    public synchronized void addObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // A repeated registration is ignored, so each observer is called once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    protected void notifyCommentaryChanged() {
        List<HasCommentaryItem$CommentaryChangedObserver> copy;
        synchronized (this) {
            if (observers == null || observers.isEmpty()) {
                return;
            }
            // The copy is taken under the lock so observers can add or remove themselves during
            // the callback without a ConcurrentModificationException, and so callbacks never run
            // while the lock is held.
            copy = new ArrayList<>(observers);
        }
        for (HasCommentaryItem$CommentaryChangedObserver observer : copy) {
            observer.onCommentaryChanged(this);
        }
    }

    /**
     * Removes a deleted comment from an item's social activity.
     */
    static class RemoveCommentRunnable implements Runnable {

        final HasCommentaryItem item;
        final Commentary comment;

        RemoveCommentRunnable(HasCommentaryItem item, Commentary comment) {
            this.item = item;
            this.comment = comment;
        }

        @Override
        public void run() {
            // Runs on the UI thread when posted by removeCommentOnUIThread.
            item.removeComment(comment);
        }
    }
}

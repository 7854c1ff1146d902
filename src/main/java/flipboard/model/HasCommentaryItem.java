package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that carries social activity (likes, comments, shares) and tells its observers when
 * that activity changes.
 */
public class HasCommentaryItem extends JsonSerializable {

    public CommentaryResult$Item commentary;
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

    public synchronized void addObserver(HasCommentaryItem$CommentaryChangedObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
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
            copy = new ArrayList<>(observers);
        }
        for (HasCommentaryItem$CommentaryChangedObserver observer : copy) {
            observer.onCommentaryChanged(this);
        }
    }
}

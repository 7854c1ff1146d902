/*
 * Keeps observers in an array that the synchronized register and unregister methods replace rather
 * than change in place. notifyObservers reads the current array under the lock, then calls each
 * observer outside it. The sender it passes comes from getSender, which a subclass may override.
 */
package flipboard.toolbox;

/**
 * A thread-safe list of observers. The array is replaced on every change, so notifying iterates a
 * snapshot and observers may add or remove themselves while being told. Null when empty.
 */
public class Observable<T, M, A> {
    protected Observer<T, M, A>[] observers;

    /**
     * The sender passed to observers; a proxy passes its owner instead.
     */
    @SuppressWarnings("unchecked")
    protected T getSender() {
        return (T) this;
    }

    public void addObserver(Observer<T, M, A> observer) {
        registerObserver(observer);
    }

    public void removeObserver(Observer<T, M, A> observer) {
        unregisterObserver(observer);
    }

    @SuppressWarnings("unchecked")
    public final synchronized void registerObserver(Observer<T, M, A> observer) {
        Observer<T, M, A>[] old = observers;
        int n = old == null ? 0 : old.length;
        // Copy-on-write: a new array one longer, so a notification iterating the old one isn't
        // disturbed; registering the same observer twice adds it twice.
        Observer<T, M, A>[] list = new Observer[n + 1];
        if (old != null) {
            System.arraycopy(old, 0, list, 0, n);
        }
        list[n] = observer;
        observers = list;
    }

    @SuppressWarnings("unchecked")
    public final synchronized void unregisterObserver(Observer<T, M, A> observer) {
        Observer<T, M, A>[] old = observers;
        if (old == null) {
            return;
        }
        for (int i = 0; i < old.length; i++) {
            // Identity match, first occurrence only; an observer not found leaves the array as it
            // is.
            if (old[i] == observer) {
                if (old.length == 1) {
                    // Removing the last one sets null, keeping empty as null for hasObservers.
                    observers = null;
                } else {
                    Observer<T, M, A>[] list = new Observer[old.length - 1];
                    System.arraycopy(old, 0, list, 0, i);
                    System.arraycopy(old, i + 1, list, i, old.length - i - 1);
                    observers = list;
                }
                return;
            }
        }
    }

    public final synchronized boolean hasObservers() {
        return observers != null;
    }

    public final void notifyObservers(M message, A arg) {
        Observer<T, M, A>[] list;
        synchronized (this) {
            list = observers;
        }
        if (list != null) {
            T sender = getSender();
            // Observers are called in registration order on the notifying thread.
            for (Observer<T, M, A> observer : list) {
                observer.update(sender, message, arg);
            }
        }
    }
}

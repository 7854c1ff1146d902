/*
 * Observable that names a given owner as the sender of every notification, for owners that keep
 * their observer list in a field.
 */
package flipboard.toolbox;

/**
 * An observer list held by another object, which it names as the sender of every message.
 */
public class Observable$Proxy<T, M, A> extends Observable<T, M, A> {
    private final T owner;

    public Observable$Proxy(T owner) {
        this.owner = owner;
    }

    @Override
    protected T getSender() {
        return owner;
    }
}

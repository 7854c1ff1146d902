/*
 * Immutable pair of a changed object and its change kind, reporting one insert, update or delete.
 */
package flipboard.flipchat;

/**
 * One change to a chat object as the inbox sees it: the object and whether it was inserted,
 * updated or deleted.
 */
public class Change<T> {
    public final T item;
    public final Type type;

    public Change(T item, Type type) {
        this.item = item;
        this.type = type;
    }

    public enum Type {
        INSERT, UPDATE, DELETE
    }
}

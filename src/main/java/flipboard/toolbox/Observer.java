/*
 * Callback for Observable, told the sender, message and argument.
 */
package flipboard.toolbox;

/**
 * Listener for an {@link Observable}: told the sender, a message and an optional argument.
 */
public interface Observer<T, M, A> {
    void update(T sender, M message, A arg);
}

/*
 * Callback contract for a request: either a typed success value or a failure message.
 */
package flipboard.service;

/**
 * Hears the outcome of a Flap request. Either method may be called on a request thread.
 */
public interface Flap$TypedResultObserver<T> {
    void notifySuccess(T result);

    void notifyFailure(String message);
}

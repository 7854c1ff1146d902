/*
 * Generic single-method callback; onResult receives a value of type T.
 */
package flipboard.util;

/**
 * Receives one result, or is called once per element when walking a collection.
 */
public interface Callback<T> {
    void onResult(T result);
}

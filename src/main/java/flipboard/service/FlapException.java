/*
 * A checked exception that carries only a message, with no cause and no error code.
 */
package flipboard.service;

/**
 * A failure reported by the app's API server, with its message.
 */
public class FlapException extends Exception {
    public FlapException(String message) {
        super(message);
    }
}

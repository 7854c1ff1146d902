/*
 * An IOException subclass that carries only a message, so network failures pass through ordinary
 * I/O error handling and catch blocks.
 */
package flipboard.io;

import java.io.IOException;

/**
 * Base of the network failures NetworkManager reports (such as no network); its message is meant
 * for the user.
 */
public class NetworkManager$BaseException extends IOException {
    public NetworkManager$BaseException(String message) {
        super(message);
    }
}

package flipboard.service;

import java.io.IOException;

/**
 * Told about the contents of a {@link RemoteWatchedFile}: first the copy cached on the device (if
 * any), then each newer version fetched from the server.
 */
public interface RemoteWatchedFile$Observer {
    /**
     * @param fromCache true for the copy already on the device, false for a fresh download
     */
    void onLoaded(String name, byte[] data, boolean fromCache) throws IOException;

    /**
     * The file could not be fetched and no copy is on the device.
     */
    default void onFailed(String message) {
    }

    /**
     * The server is down for maintenance; message is its reason.
     */
    default void onMaintenance(String message) {
    }
}

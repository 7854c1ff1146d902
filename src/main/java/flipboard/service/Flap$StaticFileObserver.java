/*
 * Callback contract with three outcomes for fetching a static file into its cache: success, server
 * maintenance, or any other failure with a message.
 */
package flipboard.service;

/**
 * Hears the outcome of a Flap$StaticFileRequest.
 */
public interface Flap$StaticFileObserver {
    /**
     * The cache file is current; changed is false when the server said the copy was unchanged.
     */
    void onSuccess(boolean changed);

    /**
     * The server is down for maintenance (HTTP 418), with its reason.
     */
    void onMaintenance(String reason);

    void onFailure(String message);
}

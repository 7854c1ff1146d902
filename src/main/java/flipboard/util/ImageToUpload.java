/*
 * Immutable once built: both fields are final and are stored as given, null included.
 */
package flipboard.util;

/**
 * An image to upload: the public URL reserved for it on the server and the local file to send.
 */
public class ImageToUpload {
    public final String reserved;
    public final String path;

    public ImageToUpload(String reserved, String path) {
        this.reserved = reserved;
        this.path = path;
    }
}

/*
 * Holds the metadata of a finished download (name, length, content type, image size, description)
 * and leaves access to the bytes to subclasses through openStream. readBytes and getEncoding build
 * on that stream and the stored content type, and getFile returns null unless a subclass overrides
 * it.
 */
package flipboard.io;

import flipboard.toolbox.Format;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data for a successful download.
 */
public abstract class Download$Data {
    protected final String contentName;
    protected final long contentLength;
    protected final String contentType;
    protected final int width;
    protected final int height;
    protected final String description;

    protected Download$Data(String contentName, long contentLength, String contentType, String description,
                   int width, int height) {
        this.contentName = contentName;
        this.contentLength = contentLength;
        // An empty content type is stored as null, so callers only test for null; the passed
        // contentType must be non-null because length() is called on it.
        if (contentType.length() == 0) {
            contentType = null;
        }
        this.contentType = contentType;
        this.width = width;
        this.height = height;
        this.description = description;
    }

    /**
     * Gets the content length.
     */
    public final long getContentLength() {
        return contentLength;
    }

    /**
     * Gets the content type, or null if it was empty.
     */
    public final String getContentType() {
        return contentType;
    }

    /**
     * The character set named in the content type ("text/html; charset=utf-8" gives "utf-8"), or
     * null.
     */
    public final String getEncoding() {
        if (contentType == null) {
            return null;
        }
        int index = contentType.toLowerCase().indexOf("charset=");
        if (index < 0) {
            return null;
        }
        // The search runs on a lower-cased copy but the substring is taken from the original, so
        // case is kept: "text/plain; Charset=ISO-8859-1; format=flowed" yields "ISO-8859-1;
        // format=flowed", and the cut at ';' leaves "ISO-8859-1". The 8 skips the length of
        // "charset=".
        String charset = contentType.substring(index + 8).trim();
        int end = charset.indexOf(';');
        return end < 0 ? charset : charset.substring(0, end).trim();
    }

    /**
     * Opens new input stream to data.
     */
    public abstract InputStream openStream() throws FileNotFoundException;


    /**
     * Reads exactly contentLength bytes from a fresh stream, looping because read may return fewer
     * than asked; returns null if the stream ends first, and closes the stream in every case.
     */
    public final byte[] readBytes() throws IOException {
        InputStream in = openStream();
        try {
            int numBytes = (int) contentLength;
            byte[] bytes = new byte[numBytes];
            int position = 0;
            while (position < numBytes) {
                int numRead = in.read(bytes, position, numBytes - position);
                if (numRead < 0) {
                    return null;
                }
                position += numRead;
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * Gets the file where this data resides, if any.
     */
    public File getFile() {
        return null;
    }

    @Override
    public String toString() {
        return Format.format("data[%s,clen=%,d,ctype=%s,%dx%d]",
                contentName, contentLength, contentType, width, height);
    }

    public final String getDescription() {
        return description;
    }
}

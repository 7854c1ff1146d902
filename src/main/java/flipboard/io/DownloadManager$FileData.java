/*
 * Describes a file in the download cache as Download$Data. Image bounds and type are read from the
 * file header, so they are known without decoding pixels.
 */
package flipboard.io;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Downloaded data kept in a file of the download cache. Image sizes are read from the file.
 */
class DownloadManager$FileData extends Download$Data {
    final File file;

    DownloadManager$FileData(File file, String contentType, int width, int height) {
        // The file name is the cache key, and the length is read once at construction. A missing
        // content type becomes an empty string.
        super(file.getName(), file.length(), contentType == null ? "" : contentType, null, width, height);
        this.file = file;
    }

    static DownloadManager$FileData create(File file, String contentType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            // not readable: no size
        }
        // BitmapFactory leaves -1 when the file is not an image, and that is clamped to 0. A text
        // file therefore yields 0 by 0.
        int width = Math.max(options.outWidth, 0);
        int height = Math.max(options.outHeight, 0);
        // The type sniffed from the image fills in only when no content type was given.
        if (contentType == null && options.outMimeType != null) {
            contentType = options.outMimeType;
        }
        return new DownloadManager$FileData(file, contentType, width, height);
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public File getFile() {
        return file;
    }
}

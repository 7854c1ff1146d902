/*
 * Static request helpers with no shared state: URL encoding of text, deflate compression of a
 * body, and guessing a file's MIME type from three sources tried in turn.
 */
package flipboard.toolbox;

import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * HTTP helpers: URL encoding, deflate compression and MIME types of files.
 */
public class HttpUtil {

    /** The text encoded for a URL query or form body (UTF-8). */
    public static String urlEncode(String s) {
        try {
            // Spaces become +, the form-encoding rule, and non-ASCII characters become their
            // percent-escaped UTF-8 bytes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new AssertionError(e);
        }
    }

    /** The bytes compressed with deflate (zlib format), for "Content-Encoding: deflate". */
    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The capacity is only a guess at the compressed size; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        byte[] buffer = new byte[4096];
        // Output can exceed the 4 KB buffer, so chunks are drained until finish has flushed
        // everything.
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        // end frees the Deflater's native memory at once instead of at garbage collection.
        deflater.end();
        return out.toByteArray();
    }

    /** The MIME type of the file, from its name's extension or else its content; null when unknown. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // Lower-cased because the extension map is keyed by lower-case extensions, so
            // photo.JPG still resolves.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        if (type == null) {
            // files without an extension (such as cached downloads) are known by their first bytes
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                type = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                type = null;
            }
        }
        return type;
    }
}

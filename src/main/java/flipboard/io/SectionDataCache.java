/*
 * Stores each section's item list as a JSON file in a "sections" folder of the app's files
 * directory, and reads it back. Each file is named from the section's remote id. put writes the
 * file, or deletes it when the list is empty; get reads the file into a new mutable list; remove
 * and clear delete files. Every method except readJson is synchronized on the class, so these
 * calls never interleave with each other. I/O and parse failures are logged and swallowed, and get
 * then returns null.
 */
package flipboard.io;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the items of the user's sections in files (one per section), so a section shows its last
 * items at start-up before it is refreshed. The database holds only the section descriptions.
 */
public class SectionDataCache {
    static final Log log = Log.getLogger("sectioncache");

    private static File getDirectory() {
        // mkdirs runs on every call, so the folder is recreated if it was removed; its result is
        // ignored, and a failure shows up later as an IOException when the file is opened.
        File dir = new File(FlipboardManager.instance.appContext.getFilesDir(), "sections");
        dir.mkdirs();
        return dir;
    }

    private static File getFile(Section section) {
        // Every character other than letters, digits, dot, underscore and hyphen becomes "_", so
        // "a/b:c" maps to "a_b_c.json"; ids that differ only in such characters share one file.
        String name = section.tocSection.remoteid.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), name + ".json");
    }

    /**
     * Stores the current items of the section.
     */
    public static synchronized void put(Section section) {
        List<FeedItem> items = section.items;
        File file = getFile(section);
        // An absent or empty list removes the file rather than writing "[]", so get returns null
        // for it, not an empty list.
        if (items == null || items.isEmpty()) {
            file.delete();
            return;
        }
        try {
            // Opening truncates any existing file; if the write then fails, the partial file fails
            // to parse in get, which logs it and returns null.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(JsonSerializationWrapper.toJson(items).getBytes("UTF-8"));
            } finally {
                // Closed in finally so the descriptor is released even when the write throws.
                out.close();
            }
        } catch (IOException e) {
            log.warn("cannot store items of %s: %s", section.tocSection.remoteid, e);
        }
    }

    /**
     * The stored items of the section, or null when none are stored.
     */
    public static synchronized List<FeedItem> get(Section section) {
        try {
            FeedItem[] items = readJson(getFile(section), FeedItem[].class);
            // Arrays.asList is fixed-size, so the items are copied into an ArrayList that callers
            // can add to and remove from.
            return items == null ? null : new ArrayList<>(Arrays.asList(items));
        } catch (IOException | RuntimeException e) {
            log.warn("cannot read items of %s: %s", section.tocSection.remoteid, e);
            return null;
        }
    }

    /**
     * Reads the JSON file as the given type; null when the file does not exist.
     */
    public static <T> T readJson(File file, Class<T> type) throws IOException {
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file's length at this moment; the cast to int assumes the
        // file is under 2 GB.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int pos = 0;
            // A single read may return fewer bytes than asked for, so the loop repeats until the
            // buffer is full or the stream ends.
            while (pos < data.length) {
                int n = in.read(data, pos, data.length - pos);
                if (n < 0) {
                    break;
                }
                pos += n;
            }
        } finally {
            in.close();
        }
        return JsonSerializationWrapper.fromJson(data, type);
    }

    public static synchronized void remove(Section section) {
        getFile(section).delete();
    }

    public static synchronized void clear() {
        File[] files = getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

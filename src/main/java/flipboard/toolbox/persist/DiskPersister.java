/*
 * Stores each object as its own file in one folder, named by its key, through a
 * FlipboardSerializer. load reads and deserializes that file, save serializes into a sibling
 * "key.tmp" file and renames it over the key's file, and delete2 removes the file. All three
 * methods lock the same instance, so through one persister a load never overlaps a save.
 */
package flipboard.toolbox.persist;

import flipboard.json.FlipboardSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * Keeps each object in its own file, named by its key, in a folder. A save writes a temporary
 * file first and renames it, so a reader never sees half a file.
 */
public class DiskPersister implements Persister {
    private final File folder;
    private final FlipboardSerializer serializer;

    public DiskPersister(File folder, FlipboardSerializer serializer) {
        this.folder = folder;
        this.serializer = serializer;
    }

    @Override
    public synchronized Object load(String key, Type type) {
        File file = new File(folder, key);
        // A missing file yields null, just as a read that fails with an IOException does below.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            return serializer.deserialize(in, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized void save(String key, Object value) {
        // The folder is created on the first save; loads before that find no file and return null.
        folder.mkdirs();
        File file = new File(folder, key);
        File temp = new File(folder, key + ".tmp");
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(temp));
            serializer.serialize(value, out);
            // Closing here flushes the buffer before the rename, and setting out to null stops the
            // finally block from closing it a second time.
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException the partial temp file is removed, and any earlier file under
            // the key is left as it was.
            temp.delete();
        } finally {
            close(out);
        }
    }

    @Override
    public synchronized void delete2(String key) {
        new File(folder, key).delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}

/*
 * Interface for storing objects under string keys, implemented on disk and as a memory cache over
 * another persister.
 */
package flipboard.toolbox.persist;

import java.lang.reflect.Type;

/**
 * Keeps objects under string keys.
 */
public interface Persister {
    /** The object stored under the key, read as the type, or null when there is none. */
    Object load(String key, Type type);

    void save(String key, Object value);

    void delete2(String key);
}

/*
 * Pool of reusable objects grouped by key, with each key's list capped in size; both methods lock
 * the instance.
 */
package flipboard.toolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a few spare objects per key for reuse, such as views per view type.
 */
public class RecycleBin<T> {
    private final Map<Object, List<Object>> bins;
    private final int maxPerKey;

    /**
     * @param keyCapacity number of keys expected
     * @param maxPerKey   most spare objects kept per key; further ones are dropped
     */
    public RecycleBin(int keyCapacity, int maxPerKey) {
        this.bins = new HashMap<>(keyCapacity);
        this.maxPerKey = maxPerKey;
    }

    /**
     * A spare object kept under the key, or null when there is none.
     */
    public synchronized <V> V obtain(Object key, Class<V> type) {
        List<Object> bin = bins.get(key);
        if (bin == null || bin.isEmpty()) {
            return null;
        }
        // Takes from the end, so the last one recycled comes back first; type.cast throws
        // ClassCastException if the kept object isn't of the asked type.
        return type.cast(bin.remove(bin.size() - 1));
    }

    public synchronized void recycle(Object key, Object object) {
        List<Object> bin = bins.get(key);
        if (bin == null) {
            // A key's list is created on its first recycle.
            bin = new ArrayList<>(maxPerKey);
            bins.put(key, bin);
        }
        // When the list is full the object is simply not kept; with maxPerKey 0 nothing ever is.
        if (bin.size() < maxPerKey) {
            bin.add(object);
        }
    }
}

/*
 * A HashMap of whatever JSON keys and values were received, with typed getters that convert
 * loosely instead of throwing. Missing keys fall back to the given default, and nested plain maps
 * are upgraded to FLObject the first time they are read. set returns this, so puts can be chained.
 */
package flipboard.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A free-form JSON object: the keys and values as the server sent them, with typed getters.
 */
public class FLObject extends HashMap<String, Object> {

    public FLObject() {
    }

    public FLObject(Map<String, ?> map) {
        super(map);
    }

    /** The object as JSON, the form callers parse it back from. */
    @Override
    public String toString() {
        return flipboard.json.JsonSerializationWrapper.toJson(this);
    }

    public FLObject set(String key, Object value) {
        put(key, value);
        return this;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * Any non-null value is turned into text through toString, so a number 3 comes back as "3".
     * Only a missing key or a null value yields the default.
     */
    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Conversion by value type: Boolean is returned as is, and a String goes through
     * Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false. A Number is truncated by
     * intValue before the test against zero, so 2 gives true and 0.5 gives false. Any other type
     * gives the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return defaultValue;
    }

    /** The nested object under the key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public FLObject getObject(String key) {
        Object value = get(key);
        if (value instanceof FLObject) {
            return (FLObject) value;
        }
        if (value instanceof Map) {
            FLObject object = new FLObject((Map<String, ?>) value);
            // The wrapper replaces the raw map under the key, so later calls return the same
            // FLObject and changes made to it stay in this object.
            put(key, object);
            return object;
        }
        return null;
    }
}

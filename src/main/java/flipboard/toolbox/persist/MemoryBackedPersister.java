/*
 * Wraps another Persister with a HashMap cache: load asks the backing persister only the first
 * time a key is seen, while save and delete2 update the cache and then pass the call through.
 * Every method locks this instance, so the cache and the backing store stay in step.
 */
package flipboard.toolbox.persist;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the objects of another persister in memory as well, so each key is read from it once.
 */
public class MemoryBackedPersister implements Persister {
    private final Persister backing;
    private final Map<String, Object> cache = new HashMap<>();

    public MemoryBackedPersister(Persister backing) {
        this.backing = backing;
    }

    @Override
    public synchronized Object load(String key, Type type) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Object value = backing.load(key, type);
        // A null result is cached too, because containsKey is checked rather than get, so a
        // missing key is not read again until it is saved; later loads ignore their type argument.
        cache.put(key, value);
        return value;
    }

    @Override
    public synchronized void save(String key, Object value) {
        cache.put(key, value);
        backing.save(key, value);
    }

    @Override
    public synchronized void delete2(String key) {
        cache.remove(key);
        backing.delete2(key);
    }
}

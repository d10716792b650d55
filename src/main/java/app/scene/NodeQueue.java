/*
 * Wraps an access-ordered LinkedHashMap that evicts its eldest entry whenever an insertion pushes
 * it past capacity. This gives least-recently-used eviction, with get and put as the only
 * operations.
 */
package app.scene;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache of values by key (sprite names in the interface loader, appearance keys in
 * ModelData). It holds at most its capacity; adding beyond that drops the entry used least
 * recently.
 */
@Obfuscation.MemberAlias("qc")
public final class NodeQueue {

    /** Entries in access order: the eldest is the least recently used. */
    public final LinkedHashMap<Object, Object> entries;

    public NodeQueue(int capacity) {
        final int limit = capacity;
        // The true third argument selects access order, so both get hits and puts move an entry to
        // the youngest end.
        this.entries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                // Checked after every put. With capacity 2, adding a third key drops the entry
                // touched least recently; a capacity of 0 or less keeps nothing.
                return size() > limit;
            }
        };
    }

    /** The value stored under key, or null; a hit counts as a use. */
    public final Object get(Object key) {
        return entries.get(key);
    }

    /** Stores value under key, replacing any earlier value. */
    public final void put(Object key, Object value) {
        entries.put(key, value);
    }
}

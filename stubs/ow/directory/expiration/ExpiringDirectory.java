// Stand-in for the overlay library (package ow.directory.expiration), written for this project.
package ow.directory.expiration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ow.id.ID;

/**
 * An in-memory table from ID to several values, each with an expiry time. Expired values
 * are dropped whenever the table is read. All methods return copies, so callers may modify
 * the table while iterating over a result.
 */
public class ExpiringDirectory<V> {
    private final Map<ID, Map<V, ExpiringValue<V>>> table = new HashMap<>();

    /** Stores the value under the key for ttl ms, replacing an equal value. */
    public synchronized void put(ID key, V value, long ttl) {
        Map<V, ExpiringValue<V>> values = table.computeIfAbsent(key, k -> new LinkedHashMap<>());
        values.remove(value);
        values.put(value, new ExpiringValue<>(value, System.currentTimeMillis() + ttl));
    }

    /** Returns the live values under the key with their expiry times; empty if none. */
    public synchronized Set<ExpiringValue<V>> getExpiringValue(ID key) {
        Map<V, ExpiringValue<V>> values = live(key);
        return values == null ? new HashSet<>() : new HashSet<>(values.values());
    }

    /** Returns the live values under the key; empty if none. */
    public synchronized Set<V> get(ID key) {
        Map<V, ExpiringValue<V>> values = live(key);
        return values == null ? new HashSet<>() : new HashSet<>(values.keySet());
    }

    /** Removes the value equal to the given one; returns the stored value, or null. */
    public synchronized V remove(ID key, V value) {
        Map<V, ExpiringValue<V>> values = table.get(key);
        if (values == null) {
            return null;
        }
        ExpiringValue<V> removed = values.remove(value);
        if (values.isEmpty()) {
            table.remove(key);
        }
        return removed == null ? null : removed.getValue();
    }

    /** Returns the keys that hold at least one live value. */
    public synchronized Set<ID> keySet() {
        Set<ID> keys = new HashSet<>();
        for (ID key : new HashSet<>(table.keySet())) {
            if (live(key) != null) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Drops the expired values under the key; returns what is left, or null. */
    private Map<V, ExpiringValue<V>> live(ID key) {
        Map<V, ExpiringValue<V>> values = table.get(key);
        if (values == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (Iterator<ExpiringValue<V>> i = values.values().iterator(); i.hasNext();) {
            if (i.next().getExpiringTime() <= now) {
                i.remove();
            }
        }
        if (values.isEmpty()) {
            table.remove(key);
            return null;
        }
        return values;
    }
}

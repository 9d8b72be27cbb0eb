// Stand-in for Create's SimpleRegistry (host class, not the real mod): a plain key -> value map (and a key -> values multimap) that content registers into.
package com.simibubi.create.api.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SimpleRegistry<K, V> {
    private final Map<K, V> entries = Collections.synchronizedMap(new IdentityHashMap<>());

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    /** Registers the value for the key; a key can be registered once. */
    public void register(K key, V value) {
        V previous = entries.putIfAbsent(key, value);
        if (previous != null) throw new IllegalArgumentException("Key already registered: " + key);
    }

    public V get(K key) {
        return entries.get(key);
    }

    /** A key -> list of values registry (e.g. display sources per block entity type). */
    public static class Multi<K, V> {
        private final Map<K, List<V>> entries = Collections.synchronizedMap(new IdentityHashMap<>());

        public static <K, V> Multi<K, V> create() {
            return new Multi<>();
        }

        public void add(K key, V value) {
            entries.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
        }

        /** The values added for the key, in order (empty when none). */
        public List<V> get(K key) {
            List<V> values = entries.get(key);
            if (values == null) return List.of();
            synchronized (values) {
                return List.copyOf(values);
            }
        }
    }
}

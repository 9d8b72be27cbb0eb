/*
 * Keeps a client-side set of wire node block entities that other code can query per level; every
 * access is synchronized on the class because the backing WeakHashMap is not thread-safe.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/** Client-side index of wire nodes, held weakly so unloaded nodes can be collected. */
public final class ClientWireIndex {
    private static final Set<WireNodeBlockEntity> NODES =
            Collections.newSetFromMap(new WeakHashMap<>());

    private ClientWireIndex() {
    }

    static synchronized void add(WireNodeBlockEntity node) {
        NODES.add(node);
    }

    static synchronized void remove(WireNodeBlockEntity node) {
        NODES.remove(node);
    }

    public static synchronized List<WireNodeBlockEntity> nodes(Object level) {
        return NODES.stream()
                .filter(node -> node.getLevel() == level && !node.isRemoved())
                .toList();
    }

    public static synchronized void clear() {
        NODES.clear();
    }
}

// Stand-in for PonderJS's event group (host class, not the real mod): the "Ponder" object client scripts see; the host
// fires the registry and tag events into the handlers the scripts gave.
package com.almostreliable.ponderjs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class PonderEvents {
    /** The object bound as "Ponder" in client scripts. */
    public static final PonderEvents INSTANCE = new PonderEvents();

    private final List<Consumer<PonderRegistryEventJS>> registryHandlers = new CopyOnWriteArrayList<>();
    private final List<Consumer<PonderItemTagEventJS>> tagHandlers = new CopyOnWriteArrayList<>();

    private PonderEvents() {
    }

    /** Script side: Ponder.registry(event => ...). */
    public void registry(Consumer<PonderRegistryEventJS> handler) {
        registryHandlers.add(handler);
    }

    /** Script side: Ponder.tags(event => ...). */
    public void tags(Consumer<PonderItemTagEventJS> handler) {
        tagHandlers.add(handler);
    }

    /** Host side, when Ponder builds its registry: runs every registry handler on one event and returns it. */
    public static PonderRegistryEventJS fireRegistry() {
        PonderRegistryEventJS event = new PonderRegistryEventJS();
        for (Consumer<PonderRegistryEventJS> handler : INSTANCE.registryHandlers) handler.accept(event);
        return event;
    }

    /** Host side, when Ponder builds its tags: runs every tag handler on one event and returns it. */
    public static PonderItemTagEventJS fireTags() {
        PonderItemTagEventJS event = new PonderItemTagEventJS();
        for (Consumer<PonderItemTagEventJS> handler : INSTANCE.tagHandlers) handler.accept(event);
        return event;
    }

    /** Drops the script handlers (client scripts are about to run again). */
    public static void clearHandlers() {
        INSTANCE.registryHandlers.clear();
        INSTANCE.tagHandlers.clear();
    }
}

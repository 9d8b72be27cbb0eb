// Stand-in for Ponder's ElementLink (host class, not the real library): a handle, made while the scene is built, to an element created when it plays.
package net.createmod.ponder.api.element;

import java.util.UUID;

public final class ElementLink<T extends PonderElement> {
    private final Class<T> elementClass;
    private final UUID id;

    public ElementLink(Class<T> elementClass) {
        this(elementClass, UUID.randomUUID());
    }

    public ElementLink(Class<T> elementClass, UUID id) {
        this.elementClass = elementClass;
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public T cast(PonderElement element) {
        return elementClass.cast(element);
    }

    @Override
    public String toString() {
        return "ElementLink[" + elementClass.getSimpleName() + "," + id + "]";
    }
}

// Stand-in for Minecraft's DefaultedRegistry (host class, not the real game): a registry that answers unknown ids with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    /**
     * The game's constructor also takes a lifecycle and an intrusive-holders flag; this one takes
     * neither.
     */
    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    /** The entry, or the default entry (if it is registered yet) for a missing id. */
    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        T value = getValueOrNull(id);
        return value != null ? value : getValueOrNull(defaultKey);
    }

    /** The value's id, or the default id for an unregistered value. */
    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }
}

// Stand-in for Minecraft's RegistryAccess (host class, not the real game): the registries of a level or connection.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The plain access: every registry is the one in BuiltInRegistries. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
    /**
     * EMPTY resolves every registry from BuiltInRegistries here, while the game's EMPTY holds no
     * registries.
     */
    RegistryAccess EMPTY = BUILT_IN;

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.of((Registry<E>) BuiltInRegistries.registryOf((ResourceKey) key));
    }
}

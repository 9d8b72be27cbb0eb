// Stand-in for Minecraft's HolderLookup (host class, not the real game): looks up registry entries by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Empty here, while the game's lookups list and find elements.
 */
public interface HolderLookup<T> {
    /**
     * Access to registries while saving or loading. The plain provider (BUILT_IN, or new Provider(){} in tests)
     * looks everything up in BuiltInRegistries.
     */
    interface Provider {
    }
}

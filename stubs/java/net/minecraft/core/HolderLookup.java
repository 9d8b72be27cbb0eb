// Stand-in for Minecraft's HolderLookup (host class, not the real game): looks up registry entries by key.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Stream<Holder.Reference<T>> listElements();

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /**
     * Access to registries while saving or loading. The plain provider (BUILT_IN, or new Provider(){} in tests)
     * looks everything up in BuiltInRegistries.
     */
    interface Provider {
        @SuppressWarnings({"unchecked", "rawtypes"})
        default <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry registry = BuiltInRegistries.registryOf((ResourceKey) registryKey);
            return Optional.of((RegistryLookup<T>) registry.asLookup());
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
            return BuiltInRegistries.registryKeys().stream();
        }

        Provider BUILT_IN = new Provider() {
        };
    }
}

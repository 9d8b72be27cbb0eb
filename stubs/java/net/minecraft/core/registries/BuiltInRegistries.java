// Stand-in for Minecraft's BuiltInRegistries (host class, not the real game): one registry per key, made on first use.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<? extends Registry<?>>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final DefaultedRegistry<Block> BLOCK = put(Registries.BLOCK, new DefaultedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = put(Registries.ITEM, new DefaultedRegistry<>("minecraft:air", Registries.ITEM));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registryOf(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registryOf(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registryOf(Registries.SOUND_EVENT);

    private static <T, R extends Registry<T>> R put(ResourceKey<? extends Registry<T>> key, R registry) {
        REGISTRIES.put(key, registry);
        return registry;
    }

    /** The registry for the key, created empty (a MappedRegistry) the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registryOf(ResourceKey<? extends Registry<T>> key) {
        // The game has no such method; any key asked for here gets a new empty MappedRegistry on
        // first use, and later calls return that same one.
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, ignored -> new MappedRegistry<>(key));
    }
}

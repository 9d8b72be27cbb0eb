// Stand-in for Simulated's navigation-target registry (host class, not the real mod): id -> target, and the item each target belongs to.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public final class SimNavigationTargets {
    private record Entry(NavigationTarget target, @Nullable Supplier<? extends Item> item) {
    }

    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

    public static synchronized void register(ResourceLocation id, NavigationTarget target, @Nullable Supplier<? extends Item> item) {
        if (ENTRIES.containsKey(id)) throw new IllegalStateException("Duplicate navigation target " + id);
        ENTRIES.put(id, new Entry(target, item));
    }

    /** The target registered for an item, or null. */
    @Nullable
    public static synchronized NavigationTarget forItem(Item item) {
        for (Entry entry : ENTRIES.values()) {
            if (entry.item() != null && entry.item().get() == item) return entry.target();
        }
        return null;
    }
}

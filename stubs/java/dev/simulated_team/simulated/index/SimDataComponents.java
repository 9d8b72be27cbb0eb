// Stand-in for Simulated's data components (host class, not the real mod): TARGET, the navigation target an item stack carries.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimDataComponents {
    /** Not saved with the stack (no codec): it is a default component of the items that carry it. */
    public static final DataComponentType<NavigationTarget> TARGET = DataComponentType.<NavigationTarget>builder().build();

    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "simulated");

    static {
        COMPONENTS.register("target", () -> TARGET);
    }

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}

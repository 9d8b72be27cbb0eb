// Stand-in for Simulated's block entity types (host class, not the real mod): navigation table and velocity sensor.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimBlockEntityTypes {
    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "simulated");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NavTableBlockEntity>> NAVIGATION_TABLE =
            TYPES.register("navigation_table", () -> BlockEntityType.Builder
                    .of(NavTableBlockEntity::new, SimBlocks.NAVIGATION_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VelocitySensorBlockEntity>> VELOCITY_SENSOR =
            TYPES.register("velocity_sensor", () -> BlockEntityType.Builder
                    .of(VelocitySensorBlockEntity::new, SimBlocks.VELOCITY_SENSOR.get()).build(null));

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}

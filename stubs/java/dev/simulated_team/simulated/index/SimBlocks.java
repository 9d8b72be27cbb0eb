// Stand-in for Simulated's block registry entries (host class, not the real mod): the navigation table and the velocity sensor.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlock;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("simulated");

    public static final DeferredBlock<NavTableBlock> NAVIGATION_TABLE =
            BLOCKS.register("navigation_table", () -> new NavTableBlock(BlockBehaviour.Properties.of()));
    public static final DeferredBlock<VelocitySensorBlock> VELOCITY_SENSOR =
            BLOCKS.register("velocity_sensor", () -> new VelocitySensorBlock(BlockBehaviour.Properties.of()));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}

/*
 * Registers the FMS navigator target with the Simulated registrate under this mod's namespace,
 * tied to the FMS navigator block's item. register must be called with the mod event bus for the
 * registration to take effect.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public final class FmsRegistries {
    /**
     * A single shared instance, which the supplier below always returns.
     */
    public static final FmsNavigationTarget NAVIGATOR_TARGET = new FmsNavigationTarget();
    private static final SimulatedRegistrate REGISTRATE = new SimulatedRegistrate(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "fms"),
            "aeronautics_fly_by_instruments");
    public static final Supplier<FmsNavigationTarget> FMS_NAVIGATOR_TARGET =
            REGISTRATE.navTarget("fms_navigator", () -> NAVIGATOR_TARGET,
                    () -> (Item) ModBlocks.FMS_NAVIGATOR.get());

    private FmsRegistries() {}

    public static void register(IEventBus modEventBus) {
        REGISTRATE.registerEventListeners(modEventBus);
    }
}

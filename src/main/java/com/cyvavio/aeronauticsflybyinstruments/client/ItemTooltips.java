/*
 * Attaches Create's item-description tooltip modifier to this mod's blocks during client setup.
 * The caller must pass the mod event bus, and the listener then does the work once setup fires.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/// Registers CREATE's item-description tooltips (`TooltipModifier`) for this mod's items. Register with the mod bus (client only).
public final class ItemTooltips {
    /**
     * Holds only static members, so it has no instances.
     */
    private ItemTooltips() {
    }

    public static void register(IEventBus modBus) {
        // Client setup fires on the mod bus, not the game bus, which is why this listener must be
        // added there.
        modBus.addListener(ItemTooltips::clientSetup);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork moves the registrations out of parallel mod loading and onto the main
        // thread, where the shared registry is written.
        event.enqueueWork(() -> {
            // Each block entry is turned into its block item inside guide, because the tooltip is
            // tied to the item.
            guide(ModBlocks.RADAR_ALTIMETER.get());
            guide(ModBlocks.TERRAIN_SCANNER.get());
            guide(ModBlocks.TERRAIN_SCANNER_ADVANCED.get());
            guide(ModBlocks.MODULAR_TABLE_BASE.get());
            guide(ModBlocks.AVIONICS_WIRE.get());
            guide(ModBlocks.WIRE_CONNECTOR.get());
            guide(ModBlocks.WIRE_SUPPORT.get());
            guide(ModBlocks.NETWORK_BRIDGE.get());
            guide(ModBlocks.AVIONICS_COMPUTER.get());
            guide(ModBlocks.LAMP_MODULE.get());
            guide(ModBlocks.LAMP_MODULE_2X1.get());
            guide(ModBlocks.BUZZER_MODULE.get());
            guide(ModBlocks.FMS_MODULE.get());
            guide(ModBlocks.FMS_NAVIGATOR.get());
            guide(ModBlocks.ATTITUDE_INDICATOR_MODULE.get());
            guide(ModBlocks.SWITCH_MODULE.get());
            guide(ModBlocks.BUTTON_MODULE.get());
            guide(ModBlocks.DIAL_MODULE.get());
        });
    }

    private static void guide(ItemLike itemLike) {
        Item item = itemLike.asItem();
        // The standard Create palette styles the description the way Create styles its own items.
        TooltipModifier.REGISTRY.register(item, new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
    }
}

/*
 * Creates the mod's single creative-mode tab and lists its items. The static TABS register is
 * handed to the mod event bus by the main mod constructor. The tab builder runs when the registry
 * fires, and the item list is filled whenever the game rebuilds the tab's contents.
 */
package com.cyvavio.aeronauticsflybyinstruments;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /**
     * Entries added here are only registered once this register is attached to the mod bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, AeronauticsFlyByInstruments.MOD_ID);
    /**
     * The title is a translation key built from the mod id, and the icon is a lazy supplier that
     * reads the avionics computer item only when the icon is needed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AERONAUTICS_FLY_BY_INSTRUMENTS = TABS.register("aeronautics_fly_by_instruments", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup." + AeronauticsFlyByInstruments.MOD_ID))
            .icon(() -> new ItemStack((ItemLike) ModBlocks.AVIONICS_COMPUTER_ITEM.get()))
            .displayItems((parameters, output) -> {
                // Items appear in the tab in the order they are accepted here, so reordering these
                // calls reorders the tab.
                output.accept(ModBlocks.RADAR_ALTIMETER_ITEM);
                output.accept(ModBlocks.TERRAIN_SCANNER_ITEM);
                output.accept(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
                output.accept(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM);
                output.accept(ModBlocks.MODULAR_TABLE_BASE_ITEM);
                output.accept(ModBlocks.AVIONICS_WIRE);
                output.accept(ModBlocks.WIRE_CONNECTOR_ITEM);
                output.accept(ModBlocks.WIRE_SUPPORT_ITEM);
                output.accept(ModBlocks.NETWORK_BRIDGE_ITEM);
                output.accept(ModBlocks.AVIONICS_COMPUTER_ITEM);
                output.accept(ModBlocks.LAMP_MODULE);
                output.accept(ModBlocks.LAMP_MODULE_2X1);
                output.accept(ModBlocks.BUZZER_MODULE);
                output.accept(ModBlocks.FMS_MODULE);
                output.accept(ModBlocks.FMS_NAVIGATOR);
                output.accept(ModBlocks.ATTITUDE_INDICATOR_MODULE);
                output.accept(ModBlocks.SWITCH_MODULE);
                output.accept(ModBlocks.BUTTON_MODULE);
                output.accept(ModBlocks.DIAL_MODULE);
            })
            .build());

    /**
     * The class only holds static registry fields and is never instantiated.
     */
    private ModCreativeTabs() {
    }
}

/*
 * Boots the mod through ExampleHost and pins the exact registration counts it produces. It checks
 * blocks in the mod namespace, block entity types with a ComputerCraft peripheral, Create display
 * sources and network payloads. It also checks the gpws_computer id and the creative tab contents.
 * Adding or removing any registration must update these numbers.
 */
package com.cyvavio.aeronauticsflybyinstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.simibubi.create.api.registry.CreateRegistries;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import example.ExampleHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The example host loads the mod through its constructor and every registration resolves. */
class StartTest {
    /**
     * Counts only ids whose namespace is the mod id, so vanilla entries and other namespaces are
     * ignored.
     */
    private static long ours(Iterable<ResourceLocation> ids) {
        long count = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals(ExampleHost.MOD_ID)) count++;
        return count;
    }

    @Test
    void loadRegistersEverything() {
        new ExampleHost().tick(2);
        assertEquals(9, ours(BuiltInRegistries.BLOCK.keySet()));
        // This counts every registered block entity type with the peripheral capability, whatever
        // its namespace, so peripherals from any other loaded namespace would change the 6.
        assertEquals(6, BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .map(BuiltInRegistries.BLOCK_ENTITY_TYPE::get)
                .filter(type -> PeripheralCapability.get().isRegistered(type)).count());
        assertEquals(5, ours(BuiltInRegistries.registryOf(CreateRegistries.DISPLAY_SOURCE).keySet()));
        // Counts all registered payloads, not only those in the mod namespace.
        assertEquals(24, NetworkRegistry.registered().size());
        ResourceLocation old = ResourceLocation.fromNamespaceAndPath(ExampleHost.MOD_ID, "gpws_computer");
        // assertSame checks identity: the gpws_computer id must resolve to the very block and
        // entity type objects of AVIONICS_COMPUTER.
        assertSame(ModBlocks.AVIONICS_COMPUTER.get(), BuiltInRegistries.BLOCK.get(old));
        assertSame(ModBlocks.AVIONICS_COMPUTER_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(old));
        CreativeModeTab tab = ModCreativeTabs.AERONAUTICS_FLY_BY_INSTRUMENTS.get();
        // Built without operator items and with a null lookup provider, the tab must list exactly
        // one entry per item in the mod namespace.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        assertEquals(ours(BuiltInRegistries.ITEM.keySet()), tab.getDisplayItems().size());
        assertTrue(ModConfig.SPEC.isLoaded());
    }
}

/*
 * Client setup and screen routing for the FMS navigator. register hooks a setup listener that,
 * once client setup runs, gives the navigator item a "linked" model property: 1 while the stack is
 * bound to an FMS and 0 otherwise. openOrUpdate takes each incoming FMS screen payload and either
 * refreshes the matching screen that is already open or opens a new one.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsScreenPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public final class FmsClient {
    public static final ResourceLocation LINKED = ResourceLocation.fromNamespaceAndPath(
            "aeronautics_fly_by_instruments", "linked");

    private FmsClient() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(FmsClient::clientSetup);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread during setup; the property
        // depends only on whether the stack has a bound FMS id.
        event.enqueueWork(() -> ItemProperties.register(ModBlocks.FMS_NAVIGATOR.get(), LINKED,
                (stack, level, entity, seed) ->
                        FmsNavigatorItem.boundFmsId(stack) != null
                                ? 1.0F : 0.0F));
    }

    /**
     * If a matching FMS screen is open, it takes the new state in place. If its waypoint editor is
     * open on top, the parent screen is updated and the editor stays open. Otherwise, including
     * when a different FMS is shown, a new FmsScreen replaces whatever screen was open.
     */
    public static void openOrUpdate(FmsScreenPayload payload) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof FmsScreen screen && screen.matches(payload)) {
            screen.acceptServerState(payload);
        } else if (minecraft.screen instanceof FmsWaypointScreen editor
                && editor.parent().matches(payload)) {
            editor.parent().acceptServerState(payload);
        } else {
            minecraft.setScreen(new FmsScreen(payload));
        }
    }
}

/*
 * Registers the client-side wire hooks. On the mod bus these are the wire node renderer, connector
 * model wrapping at bake time and the wiring-view key mapping. On the game event bus they are the
 * wiring view's tick, render and interaction handlers and the placement preview's render handlers.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring: wire renderer, connector models, wiring view and placement preview.
 */
public final class WireClient {
    private WireClient() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> event.registerBlockEntityRenderer(
                ModBlocks.WIRE_NODE_ENTITY.get(), WireRenderer::new));
        modBus.addListener(WireConnectorModels::wrapModels);
        modBus.addListener(WiringView::registerKeyMapping);

        // These handlers go on the game bus because they react to ticks, frames and input during
        // play, not to loading.
        NeoForge.EVENT_BUS.addListener(WiringView::onClientTick);
        NeoForge.EVENT_BUS.addListener(WiringView::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(WiringView::onRenderGui);
        NeoForge.EVENT_BUS.addListener(WiringView::onInteraction);
        NeoForge.EVENT_BUS.addListener(WirePreview::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(WirePreview::onRenderGui);
    }
}

package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceScreenPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Client-side wiring for the attitude reference unit: the block entity renderer
 * (the spinning propeller) and the screen dispatch.
 */
public final class AttitudeReferenceClient {
    private AttitudeReferenceClient() {}

    public static void register(IEventBus bus) {
        // Both events fire on the bus passed in here; without these listeners the unit has no
        // renderer and no propeller model.
        bus.addListener(AttitudeReferenceClient::registerRenderers);
        bus.addListener(AttitudeReferenceClient::registerModels);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlocks.ATTITUDE_REFERENCE_UNIT_ENTITY.get(),
                AttitudeReferenceRenderer::new);
    }

    /**
     * The propeller is a standalone model; registering it makes the model manager load it
     * so the renderer can look it up by id.
     */
    private static void registerModels(ModelEvent.RegisterAdditional event) {
        event.register(AttitudeReferenceRenderer.PROPELLER);
    }

    /**
     * Reuse the open screen when it already belongs to this unit (only the payload
     * changes), else open fresh.
     */
    public static void openOrUpdate(AttitudeReferenceScreenPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Matching is by position only. Reusing the open screen keeps its current page and
        // selected role; a screen for another unit is replaced and starts on the home page.
        if (mc.screen instanceof AttitudeReferenceScreen open
                && open.position().equals(payload.position())) {
            open.accept(payload);
        } else {
            mc.setScreen(new AttitudeReferenceScreen(payload));
        }
    }
}

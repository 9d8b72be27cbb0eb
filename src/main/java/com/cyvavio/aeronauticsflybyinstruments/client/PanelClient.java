package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelInputScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScreenPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;

/**
 * Client-side registration for the modular table panel, and opening of its configuration screens.
 */
public final class PanelClient {

    private PanelClient() {}

    public static void register(IEventBus bus) {
        bus.addListener(PanelClient::registerRenderers);
        bus.addListener(PanelClient::registerModels);
        bus.addListener(PanelClient::registerRenderBuffers);
        // The HUD label is registered on the same mod bus as the rest of the client setup.
        bus.addListener(ModuleConfigLabel::register);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlocks.MODULAR_TABLE_ENTITY.get(), ModularTableRenderer::new);
    }

    private static void registerModels(ModelEvent.RegisterAdditional event) {
        // The table's input modules are drawn from code, so their models are not reachable from
        // any blockstate and must be registered explicitly to be baked.
        event.register(ModularTableRenderer.SWITCH_OFF);
        event.register(ModularTableRenderer.SWITCH_ON);
        event.register(ModularTableRenderer.SWITCH_LEVER);
        event.register(ModularTableRenderer.SWITCH_INDICATOR);
        event.register(ModularTableRenderer.BUTTON_HOUSING);
        event.register(ModularTableRenderer.BUTTON_CAP_OFF);
        event.register(ModularTableRenderer.BUTTON_CAP_ON);
        event.register(ModularTableRenderer.DIAL_HOUSING);
        event.register(ModularTableRenderer.DIAL_KNOB);
    }

    private static void registerRenderBuffers(RegisterRenderBuffersEvent event) {
        // Gives the lamp renderer's emissive render type its own buffer so it can be drawn as a
        // separate batch.
        event.registerRenderBuffer(LampModuleRenderer.EMISSIVE);
    }

    /**
     * Opens the configuration screen from a server payload, or refreshes the open one in place. A picker
     * opened over this screen counts as the same session: the screen behind it is refreshed and the
     * picker stays on top.
     */
    public static void open(PanelScreenPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // A payload for a different session falls through and replaces the open screen.
        if (minecraft.screen instanceof PanelScreen open && open.isFor(payload)) {
            open.accept(payload);
        } else if (minecraft.screen instanceof FrequencyPickerScreen picker
                && picker.parentScreen() instanceof PanelScreen open
                && open.isFor(payload)) {
            // Only the screen behind the picker is refreshed, so the picker stays open and keeps
            // its state.
            open.accept(payload);
        } else {
            // Replaces whatever is open, including a picker whose parent belongs to another
            // session.
            minecraft.setScreen(new PanelScreen(payload));
        }
    }

    /** The input-module counterpart of {@link #open}, with the same picker-over-screen rule. */
    public static void openInput(PanelInputScreenPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof PanelInputScreen open && open.isFor(payload)) {
            open.accept(payload);
        } else if (minecraft.screen instanceof FrequencyPickerScreen picker
                && picker.parentScreen() instanceof PanelInputScreen open
                && open.isFor(payload)) {
            open.accept(payload);
        } else {
            // As in open, a mismatched session replaces the current screen.
            minecraft.setScreen(new PanelInputScreen(payload));
        }
    }
}

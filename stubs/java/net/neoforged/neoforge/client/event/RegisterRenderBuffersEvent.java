// Stand-in for NeoForge's RegisterRenderBuffersEvent (host class, not the real loader): mod-bus render buffer
// registration; records the render types.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderBuffersEvent extends Event implements IModBusEvent {
    private static final List<RenderType> RENDER_TYPES = new ArrayList<>();

    public RegisterRenderBuffersEvent() {
        RENDER_TYPES.clear();
    }

    /**
     * Records only the type; NeoForge also allocates a buffer for it.
     */
    public void registerRenderBuffer(RenderType renderType) {
        if (RENDER_TYPES.contains(renderType)) {
            throw new IllegalStateException("Duplicate attempt to register buffer for " + renderType);
        }
        RENDER_TYPES.add(renderType);
    }
}

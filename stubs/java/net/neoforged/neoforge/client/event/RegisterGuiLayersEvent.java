// Stand-in for NeoForge's RegisterGuiLayersEvent (host class, not the real loader): mod-bus HUD layer registration;
// records the layers by id in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() {
        LAYERS.clear();
    }

    /** Adds a layer drawn after every other one. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (LAYERS.containsKey(id)) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
        LAYERS.put(id, layer);
    }

    /** The layers registered in the last round, by id, bottom to top. */
    public static Map<ResourceLocation, LayeredDraw.Layer> layers() {
        return Collections.unmodifiableMap(LAYERS);
    }
}

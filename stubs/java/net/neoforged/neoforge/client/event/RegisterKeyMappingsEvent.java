// Stand-in for NeoForge's RegisterKeyMappingsEvent (host class, not the real loader): mod-bus key mapping
// registration; records the mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
        KEY_MAPPINGS.clear();
    }

    public void register(KeyMapping key) {
        KEY_MAPPINGS.add(key);
        // As NeoForge does: the mapping joins the client's options (H-client's Options.addKeyMapping).
        net.minecraft.client.Minecraft.getInstance().options.addKeyMapping(key);
    }
}

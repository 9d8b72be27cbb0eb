// Stand-in for FML's ModContainer (host class, not the real loader): a mod's id, its mod event bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    /** Creates the container with a fresh mod bus that only takes IModBusEvent events. */
    public ModContainer(String modId) {
        this(modId, BusBuilder.builder().markerType(IModBusEvent.class).build());
    }

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host hook: loads every registered config of this type with its defaults (as a fresh world would). */
    public void loadConfigs(ModConfig.Type type) {
        loadConfigs(type, Map.of());
    }

    /** Host hook: loads every registered config of this type from the given path -> value map. */
    public void loadConfigs(ModConfig.Type type, Map<String, ?> values) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().load(values);
            }
        }
    }

    /** Host hook: unloads every registered config of this type (as when the server stops). */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().unload();
            }
        }
    }
}

// Stand-in for Create's CreateBuiltInRegistries (host class, not the real mod): Create's registries, looked up in the game's registry table by key.
package com.simibubi.create.api.registry;

import com.simibubi.create.api.behaviour.display.DisplaySource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class CreateBuiltInRegistries {
    private CreateBuiltInRegistries() {
    }

    /** The display-source registry (the one DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, ...) fills). */
    public static Registry<DisplaySource> displaySources() {
        return BuiltInRegistries.registryOf(CreateRegistries.DISPLAY_SOURCE);
    }
}

/*
 * Registers the mod's sound events in a NeoForge deferred register under the
 * aeronautics_fly_by_instruments namespace; BUZZER can only be resolved once SOUNDS is registered
 * on the mod event bus.
 */
package com.cyvavio.aeronauticsflybyinstruments.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "aeronautics_fly_by_instruments");

    public static final DeferredHolder<SoundEvent, SoundEvent> BUZZER = SOUNDS.register(
            "buzzer",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                    "aeronautics_fly_by_instruments",
                    "buzzer"
            ))
    );

    private ModSounds() {
    }
}

// Stand-in for Minecraft's SoundManager (host class, not the real game): play posts NeoForge's PlaySoundEvent and records what is played; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();

    /**
     * As the game's sound engine does: listeners of PlaySoundEvent may replace or drop (null) the sound; what is
     * left is played, i.e. recorded.
     */
    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        NeoForge.EVENT_BUS.post(event);
        SoundInstance result = event.getSound();
        if (result != null) {
            played.add(result);
            soundEngine.play(result);
        }
    }

    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        // Minecraft returns null for an unregistered id; this stub creates an entry for any id.
        return registry.computeIfAbsent(location, WeighedSoundEvents::new);
    }

    /** One client tick: tickable sounds that are playing tick, and those that stopped end. */
    public void tick() {
        // Minecraft also ends non-tickable sounds once their audio finishes; this stub keeps them
        // until stopped.
        for (SoundInstance sound : List.copyOf(soundEngine.playing())) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) soundEngine.stop(sound);
            }
        }
    }

    /** Every sound that was played (after PlaySoundEvent listeners), in order. */
    public List<SoundInstance> played() {
        return played;
    }

    public void clearPlayed() {
        played.clear();
    }
}

// Stand-in for NeoForge's PlaySoundEvent (host class, not the real loader): posted by the client sound manager before
// a sound plays; listeners may replace the sound or set it to null to silence it.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class PlaySoundEvent extends Event {
    /**
     * Replacing it loses the first sound; NeoForge keeps that one as getOriginalSound.
     */
    private @Nullable SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    /** The sound that will play, or null for none. */
    public @Nullable SoundInstance getSound() {
        return sound;
    }

    public void setSound(@Nullable SoundInstance sound) {
        this.sound = sound;
    }
}

// Stand-in for Minecraft's TickableSoundInstance (host interface, not the real game): a sound updated every client tick until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}

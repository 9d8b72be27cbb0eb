// Stand-in for Minecraft's WeighedSoundEvents (host class, not the real game): the sound-definition entry a sound id resolves to.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;

    /**
     * Takes only the location, while the game's constructor also takes a subtitle key.
     */
    public WeighedSoundEvents(ResourceLocation location) {
        this.location = location;
    }
}

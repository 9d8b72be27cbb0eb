// Stand-in for Minecraft's LightTexture (host class, not the real game): packed block/sky light values.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
}

// Stand-in for Minecraft's LevelRenderer (host class, not the real game): light lookup for renderers (the stand-in world is fully lit).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class LevelRenderer {
    /** The stand-in level keeps no light engine, so every position reads as full sky and block light. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}

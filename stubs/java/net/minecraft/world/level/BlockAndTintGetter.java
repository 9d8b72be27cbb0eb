// Stand-in for Minecraft's BlockAndTintGetter (host interface, not the real game): block reads used by rendering.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}

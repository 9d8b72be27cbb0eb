// Stand-in for Minecraft's SimpleWaterloggedBlock (host interface, not the real game): marker for blocks that hold water.
package net.minecraft.world.level.block;

/**
 * Empty here; the game's interface has default methods for placing and picking up water.
 */
public interface SimpleWaterloggedBlock {
}

// Stand-in for Minecraft's Containers (host class, not the real game): drops item stacks into the level.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Containers {
    /** Drops the whole stack at the point (recorded in Level.droppedItems()); the given stack is emptied, as in the game. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        // The game spawns several item entities of random size and motion; here one record takes
        // the whole stack.
        level.addDrop(new Vec3(x, y, z), stack.split(stack.getCount()));
    }
}

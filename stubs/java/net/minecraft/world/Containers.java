// Stand-in for Minecraft's Containers (host class, not the real game): drops item stacks into the level.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Containers {
    private Containers() {
    }

    /** Drops the whole stack at the point (recorded in Level.droppedItems()); the given stack is emptied, as in the game. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        level.addDrop(new Vec3(x, y, z), stack.split(stack.getCount()));
    }

    public static void dropItemStack(Level level, BlockPos pos, ItemStack stack) {
        dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }
}

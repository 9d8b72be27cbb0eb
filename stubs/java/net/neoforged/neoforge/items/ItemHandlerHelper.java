// Stand-in for NeoForge's ItemHandlerHelper (host class, not the real loader): stacking insertion into an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    /** Tops up matching stacks first, then fills empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        ItemStack remaining = stack;
        if (stack.isStackable()) {
            for (int slot = 0; slot < inventory.getSlots() && !remaining.isEmpty(); slot++) {
                ItemStack present = inventory.getStackInSlot(slot);
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, remaining)) {
                    remaining = inventory.insertItem(slot, remaining, simulate);
                }
            }
        }
        for (int slot = 0; slot < inventory.getSlots() && !remaining.isEmpty(); slot++) {
            if (inventory.getStackInSlot(slot).isEmpty()) {
                remaining = inventory.insertItem(slot, remaining, simulate);
            }
        }
        return remaining;
    }
}

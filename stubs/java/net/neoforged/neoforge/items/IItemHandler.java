// Stand-in for NeoForge's IItemHandler (host interface, not the real loader): slot-based item inventory access.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Inserts into one slot and returns what did not fit; nothing changes when simulating. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    int getSlotLimit(int slot);
}

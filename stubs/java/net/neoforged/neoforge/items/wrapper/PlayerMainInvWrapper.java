// Stand-in for NeoForge's PlayerMainInvWrapper (host class, not the real loader): the 36 main slots of a player inventory as an IItemHandler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class PlayerMainInvWrapper implements IItemHandler {
    /** Hotbar (9) plus the main grid (27). */
    private static final int MAIN_SLOTS = 36;

    private final Inventory inventory;

    public PlayerMainInvWrapper(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public int getSlots() {
        return MAIN_SLOTS;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // No range check here, unlike NeoForge's ranged wrapper, which gives an empty stack for a
        // slot outside 0 to 35.
        return inventory.getItem(slot);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 99;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || slot < 0 || slot >= MAIN_SLOTS) {
            return stack;
        }
        ItemStack present = inventory.getItem(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!present.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(present, stack)) {
                return stack;
            }
            limit -= present.getCount();
        }
        if (limit <= 0) {
            return stack;
        }
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (present.isEmpty()) {
                inventory.setItem(slot, stack.copyWithCount(moved));
            } else {
                present.grow(moved);
            }
            // NeoForge's wrapper also animates the changed slot or broadcasts container changes
            // after an insert; this stub does neither.
            inventory.setChanged();
        }
        return moved >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }
}

// Stand-in for Minecraft's Inventory (host class, not the real game): a player's 36 main slots, armour and off hand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Slot index over main (0-35), armour (36-39) and off hand (40). */
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable() && destination.getCount() < destination.getMaxStackSize();
    }

    /** Adds as much of the stack as fits (stacking first, then free slots); the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            // Any occupied slot refuses here; in the game, adding to a slot also merges into a
            // matching stack there.
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            setChanged();
            return true;
        }
        // The game sends damaged items to a free slot in any mode; here only unstackable items in
        // creative take this path.
        if (player.getAbilities().instabuild && !stack.isStackable()) {
            int free = getFreeSlot();
            if (free >= 0) setItem(free, stack.copyAndClear());
            stack.setCount(0);
            setChanged();
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) {
                int free = getFreeSlot();
                if (free < 0) break;
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                setItem(free, stack.split(moved));
                continue;
            }
            ItemStack destination = getItem(target);
            int moved = Math.min(stack.getCount(), destination.getMaxStackSize() - destination.getCount());
            destination.grow(moved);
            stack.shrink(moved);
        }
        if (stack.getCount() != before) setChanged();
        if (player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Puts the stack into the inventory; what does not fit is dropped at the player (Level.droppedItems()). */
    public void placeItemBackInInventory(ItemStack stack) {
        placeItemBackInInventory(stack, true);
    }

    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // This stub ignores sendPacket; the game sends a ServerPlayer a slot update packet for
        // each slot it fills.
        add(stack);
        if (!stack.isEmpty() && !player.level().isClientSide) {
            player.drop(stack.copyAndClear(), false);
        }
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack candidate : list) {
                if (!candidate.isEmpty() && ItemStack.isSameItemSameComponents(candidate, stack)) return true;
            }
        }
        return false;
    }

    public void setChanged() {
        timesChanged++;
    }
}

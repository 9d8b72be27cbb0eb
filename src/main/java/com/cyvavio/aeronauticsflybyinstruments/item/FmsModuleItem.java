/*
 * Item for the FMS module, limited to stacks of one, which places through LampModuleItem.place
 * under type "fms". It keeps FMS state in the stack's custom data under the "FmsModule" key; load
 * reads that state back and store writes it.
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

public final class FmsModuleItem extends Item {
    public FmsModuleItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return LampModuleItem.place(context, "fms");
    }

    /**
     * Falls back to a fresh FmsModuleData when the stack has no custom data or no "FmsModule"
     * compound, so a blank stack yields default data.
     */
    public static FmsModuleData load(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return new FmsModuleData();
        CompoundTag root = custom.copyTag();
        return root.contains("FmsModule", Tag.TAG_COMPOUND)
                ? FmsModuleData.load(root.getCompound("FmsModule"))
                : new FmsModuleData();
    }

    public static void store(ItemStack stack, FmsModuleData data) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // Edits a copy of the existing root so any other custom-data keys survive, then sets the
        // component again because changes to the copy alone do not reach the stack.
        CompoundTag root = custom == null ? new CompoundTag() : custom.copyTag();
        root.put("FmsModule", data.save());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}

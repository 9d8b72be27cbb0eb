/*
 * Item for the button module: using it on a block delegates to LampModuleItem.place with type
 * "button", which checks the table and places it.
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class ButtonModuleItem extends Item {
    public ButtonModuleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return LampModuleItem.place(context, "button");
    }
}

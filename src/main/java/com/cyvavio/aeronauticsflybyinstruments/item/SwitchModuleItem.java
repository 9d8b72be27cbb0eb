/*
 * Item for the switch module: using it on a block delegates to LampModuleItem.place with type
 * "switch", which checks the table and places it.
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class SwitchModuleItem extends Item {
    public SwitchModuleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return LampModuleItem.place(context, "switch");
    }
}

/*
 * Item that, when used on a block, places the 2×1 lamp variant through LampModuleItem.place under
 * the type "lamp_2x1".
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** The 2×1 variant of the lamp module. */
public final class LampModule2x1Item extends Item {
    public LampModule2x1Item(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return LampModuleItem.place(context, "lamp_2x1");
    }
}

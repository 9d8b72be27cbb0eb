/*
 * Item for the attitude indicator module, limited to stacks of one; using it on a block hands
 * placement to LampModuleItem.place under the type "attitude_indicator".
 */
package com.cyvavio.aeronauticsflybyinstruments.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class AttitudeIndicatorModuleItem extends Item {
    public AttitudeIndicatorModuleItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return LampModuleItem.place(context, "attitude_indicator");
    }
}

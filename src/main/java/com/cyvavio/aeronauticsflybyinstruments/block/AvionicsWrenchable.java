/*
 * Overrides Create's wrench hooks so implementing blocks neither rotate nor react when wrenched:
 * the state comes back unchanged and use returns PASS, leaving the interaction to other handling.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public interface AvionicsWrenchable extends IWrenchable {
    default BlockState getRotatedBlockState(BlockState state, Direction targetedFace) {
        return state;
    }

    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return InteractionResult.PASS;
    }
}

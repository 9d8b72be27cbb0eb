/*
 * Lets a block give the point where a cable attaches, for a given state and attached face.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface CableSocketProvider {
    Vec3 cableSocket(BlockState state, Direction attachedFace);
}

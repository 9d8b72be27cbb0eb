// Stand-in for Create's TransformableBlockEntity (host interface, not the real mod): a block entity told how its structure was rotated/mirrored when a contraption is placed back.
package com.simibubi.create.api.contraption.transformable;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface TransformableBlockEntity {
    void transform(BlockEntity blockEntity, StructureTransform transform);
}

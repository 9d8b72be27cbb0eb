/*
 * Converts positions of entities and block entities into world coordinates. When a Sable sub-level
 * contains them, the position is transformed through that sub-level's logical pose; otherwise it
 * is returned unchanged.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FmsLocation {
    private FmsLocation() {}
    public static Vec3 forEntity(Entity entity) {
        return Sable.HELPER.getContaining(entity) instanceof SubLevel subLevel
                ? subLevel.logicalPose().transformPosition(entity.position())
                : entity.position();
    }
    public static Vec3 forBlockEntity(BlockEntity entity) {
        Vec3 local = Vec3.atCenterOf(entity.getBlockPos());
        // Without a level, the sub-level lookup is skipped and the block's local centre is
        // returned as-is.
        if (entity.getLevel() == null) return local;
        return Sable.HELPER.getContaining(entity) instanceof SubLevel subLevel
                ? subLevel.logicalPose().transformPosition(local)
                : local;
    }
    /**
     * Returns null when the block entity is not inside a sub-level; callers compare the result by
     * identity.
     */
    public static SubLevel subLevel(BlockEntity entity) {
        return Sable.HELPER.getContaining(entity) instanceof SubLevel subLevel ? subLevel : null;
    }

    public static Vec3 blockCenter(BlockPos position) {
        return Vec3.atCenterOf(position);
    }
}

package com.cyvavio.aeronauticsflybyinstruments.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client-side conversion for wire points: a point stored in a sub-level's local space is
 * mapped through that sub-level's render pose. A block that is in no sub-level is in the world.
 */
final class WireSpace {

    private WireSpace() {
    }

    /** The sub-level a block is in right now, or null when it is part of the static world. */
    @Nullable
    static ClientSubLevel containing(BlockPos pos) {
        // Null for a block in the static world.
        return Sable.HELPER.getContainingClient(pos);
    }

    /**
     * A point carried into world space by the sub-level's render pose for this frame, or
     * returned unchanged when there is no sub-level.
     */
    static Vec3 toWorld(@Nullable ClientSubLevel source, Vec3 position, float partialTick) {
        // partialTick picks the pose between ticks for this frame, so the point follows the
        // sub-level as it is drawn.
        return source == null ? position : source.renderPose(partialTick).transformPosition(position);
    }
}

// Stand-in for Minecraft's BlockGetter (host interface, not the real game): reads block states/entities; raycasts block shapes.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the blocks along the segment (in order) and returns the first block whose shape (chosen by the
     * context) the segment enters, or a miss at the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        Direction missFace = nearest(-delta.x, -delta.y, -delta.z);
        if (from.equals(to)) {
            return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
        }
        // Voxel walk (Amanatides & Woo) from the start cell to the end cell.
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int endX = floor(to.x), endY = floor(to.y), endZ = floor(to.z);
        int stepX = Double.compare(delta.x, 0.0), stepY = Double.compare(delta.y, 0.0), stepZ = Double.compare(delta.z, 0.0);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - frac(from.x) : frac(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - frac(from.y) : frac(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - frac(from.z) : frac(from.z));
        int guard = 0;
        // The walk gives up after 100000 cells and then reports a miss at the end point; the
        // game's block walk has no such cap.
        while (guard++ < 100000) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1.0) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1.0) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    @Nullable
    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        if (context instanceof ClipContextExtension extension && this instanceof Level level
                && extension.sable$ignores(level, pos)) {
            return null;
        }
        BlockState state = getBlockState(pos);
        // The block hit comes from the context's shape alone; the game's clip goes through
        // clipWithInteractionOverride, which also clips the block's interaction shape and takes
        // that face when it is hit nearer.
        BlockHitResult block = clipShape(context.getBlockShape(state, this, pos), from, to, pos);
        FluidState fluid = getFluidState(pos);
        BlockHitResult liquid = context.isFluidCounted(fluid)
                ? clipShape(context.getFluidShape(fluid, this, pos), from, to, pos) : null;
        if (block == null) return liquid;
        if (liquid == null) return block;
        return from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(liquid.getLocation()) ? block : liquid;
    }

    /** Raycast of a segment against a block shape at pos (boxes in block-local coordinates). */
    @Nullable
    static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        if (shape.isEmpty()) return null;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (dx * dx + dy * dy + dz * dz < 1.0E-7) return null;
        double bestT = Double.MAX_VALUE;
        Direction bestFace = null;
        boolean inside = false;
        for (AABB local : shape.toAabbs()) {
            double minX = local.minX + pos.getX(), minY = local.minY + pos.getY(), minZ = local.minZ + pos.getZ();
            double maxX = local.maxX + pos.getX(), maxY = local.maxY + pos.getY(), maxZ = local.maxZ + pos.getZ();
            double probeX = from.x + dx * 0.001, probeY = from.y + dy * 0.001, probeZ = from.z + dz * 0.001;
            if (probeX > minX && probeX < maxX && probeY > minY && probeY < maxY && probeZ > minZ && probeZ < maxZ) {
                // Starts inside: the game reports a hit at the probe point, facing back along the ray.
                return new BlockHitResult(new Vec3(probeX, probeY, probeZ), nearest(-dx, -dy, -dz), pos, true);
            }
            double tEnter = 0.0, tExit = 1.0;
            Direction face = null;
            double[][] slabs = {{from.x, dx, minX, maxX}, {from.y, dy, minY, maxY}, {from.z, dz, minZ, maxZ}};
            boolean missed = false;
            for (int axis = 0; axis < 3 && !missed; axis++) {
                double origin = slabs[axis][0], d = slabs[axis][1], lo = slabs[axis][2], hi = slabs[axis][3];
                if (Math.abs(d) < 1.0E-12) {
                    if (origin < lo || origin > hi) missed = true;
                    continue;
                }
                double t1 = (lo - origin) / d, t2 = (hi - origin) / d;
                Direction near = d > 0 ? negative(axis) : positive(axis);
                if (t1 > t2) {
                    double swap = t1;
                    t1 = t2;
                    t2 = swap;
                }
                if (t1 > tEnter) {
                    tEnter = t1;
                    face = near;
                }
                if (t2 < tExit) tExit = t2;
                if (tEnter > tExit) missed = true;
            }
            if (missed || face == null) continue;
            if (tEnter < bestT) {
                bestT = tEnter;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(new Vec3(from.x + dx * bestT, from.y + dy * bestT, from.z + dz * bestT), bestFace, pos, inside);
    }

    private static Direction negative(int axis) {
        return axis == 0 ? Direction.WEST : axis == 1 ? Direction.DOWN : Direction.NORTH;
    }

    private static Direction positive(int axis) {
        return axis == 0 ? Direction.EAST : axis == 1 ? Direction.UP : Direction.SOUTH;
    }

    /** The direction closest to the vector (north when zero). */
    static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax == 0 && ay == 0 && az == 0) return Direction.NORTH;
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static int floor(double v) {
        return (int) Math.floor(v);
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }
}

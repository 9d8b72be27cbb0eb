/*
 * Casts a collision-shape ray up to a maximum range, split at horizontal chunk borders so that a
 * chunk that is not loaded stops the scan instead of being read as empty space. Each pass checks
 * the chunk just ahead of begin, finds the next border with nextHorizontalChunkBoundary, clips up
 * to just past it, and moves on. Hits inside Sable sub-levels are mapped to world space before
 * their distance is measured. The Result is a hit with its distance, clear to full range, or
 * incomplete with how far was inspected.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class CollisionRaycaster {
    /**
     * Tolerance for treating a border at or just behind the current distance as already passed,
     * and for stopping short of a border whose far side is not loaded.
     */
    private static final double CHUNK_EDGE_EPSILON = 0.00001D;

    private CollisionRaycaster() {
    }

    public static Result cast(
            Level level,
            Vec3 source,
            Vec3 rawDirection,
            double maximumRange,
            SubLevel ignoredSubLevel) {
        if (maximumRange <= 0.0D || !Double.isFinite(maximumRange)) {
            throw new IllegalArgumentException("maxRange must be finite and positive");
        }

        Vec3 direction = rawDirection.normalize();
        // Vec3.normalize returns the zero vector for a zero or near-zero input, so a squared
        // length well under 1 means there is no usable direction.
        if (direction.lengthSqr() < 0.99D) {
            throw new IllegalArgumentException("direction must be non-zero");
        }

        // Casts one chunk segment at a time so unloaded chunks end the scan as incomplete.
        double begin = 0.0D;
        while (begin < maximumRange) {
            // Probing a tiny step past begin means a start that sits exactly on a chunk border is
            // tested in the chunk the ray is entering.
            double probe = Math.min(maximumRange, begin + 2.0E-5D);
            BlockPos probePos = BlockPos.containing(source.add(direction.scale(probe)));
            if (!level.hasChunkAt(probePos)) {
                return Result.incomplete(probe);
            }

            double boundary =
                    nextHorizontalChunkBoundary(source, direction, probePos, begin);
            // An infinite boundary means the ray has almost no x or z component and never leaves
            // this chunk column.
            boolean reachesRayEnd = !Double.isFinite(boundary)
                                    || boundary > maximumRange + CHUNK_EDGE_EPSILON;

            double end = maximumRange;
            boolean loadedBeyondEnd = true;

            if (!reachesRayEnd) {
                Vec3 beyondBoundary = source.add(direction.scale(
                        boundary + 2.0E-5D));
                BlockPos beyondPos = BlockPos.containing(beyondBoundary);
                loadedBeyondEnd = level.hasChunkAt(beyondPos);
                // If the next chunk is loaded, the segment runs slightly past the border so that
                // the border plane is covered; otherwise it ends just before the border, and the
                // pass reports incomplete at that point.
                end = loadedBeyondEnd
                        ? Math.min(maximumRange, boundary + 2.0E-5D)
                        : boundary - CHUNK_EDGE_EPSILON;
            }

            if (end <= begin) {
                return Result.incomplete(begin);
            }

            Vec3 start = source.add(direction.scale(begin));
            Vec3 finish = source.add(direction.scale(end));
            ClipContext context = new ClipContext(
                    start,
                    finish,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    CollisionContext.empty());
            // The given sub-level is excluded from the clip only when the context carries Sable's
            // extension.
            if (context instanceof ClipContextExtension extension) {
                extension.sable$setIgnoredSubLevel(ignoredSubLevel);
            }

            BlockHitResult hit = level.clip(context);
            if (hit.getType() == HitResult.Type.BLOCK) {
                Vec3 globalHit = globalHitPosition(level, hit);
                double distance = source.distanceTo(globalHit);
                // Distance is measured from source, not from the segment start; a hit more than
                // 0.001 past the range is dropped and the scan continues.
                if (Double.isFinite(distance) && distance >= 0.0D
                    && distance <= maximumRange + 1.0E-3D) {
                    return Result.hit(distance);
                }
            }

            if (!loadedBeyondEnd) {
                return Result.incomplete(end);
            }
            if (reachesRayEnd) {
                return Result.clear();
            }
            begin = end;
        }
        return Result.clear();
    }

    private static Vec3 globalHitPosition(Level level, BlockHitResult hit) {
        SubLevelAccess subLevel = Sable.HELPER.getContaining(level, hit.getBlockPos());
        return subLevel == null
                ? hit.getLocation()
                : subLevel.logicalPose().transformPosition(hit.getLocation());
    }

    /**
     * Returns the ray distance to the nearest x or z chunk border beyond currentDistance plus the
     * epsilon, or infinity if the ray runs parallel to both axes. Example: source x 10 and
     * direction (1, 0, 0) with the probe in block 10 give chunk 0, so the border lies at (16 - 10)
     * / 1 = 6.
     */
    private static double nextHorizontalChunkBoundary(
            Vec3 source,
            Vec3 direction,
            BlockPos currentProbe,
            double currentDistance) {
        double nextX = Double.POSITIVE_INFINITY;
        double nextZ = Double.POSITIVE_INFINITY;
        if (direction.x > 1.0E-10D) {
            // >> 4 is floor division by 16, so negative coordinates land in the right chunk; for
            // example, x -1 lies in chunk -1, whose low border is -16.
            nextX = (((currentProbe.getX() >> 4) + 1) * 16.0D - source.x) / direction.x;
        } else if (direction.x < -1.0E-10D) {
            nextX = ((currentProbe.getX() >> 4) * 16.0D - source.x) / direction.x;
        }
        if (direction.z > 1.0E-10D) {
            nextZ = (((currentProbe.getZ() >> 4) + 1) * 16.0D - source.z) / direction.z;
        } else if (direction.z < -1.0E-10D) {
            nextZ = ((currentProbe.getZ() >> 4) * 16.0D - source.z) / direction.z;
        }

        double candidate = Math.min(nextX, nextZ);
        // Borders that are not ahead of currentDistance are skipped one chunk width (16 /
        // |component|) at a time, on whichever axis is nearer.
        while (candidate <= currentDistance + CHUNK_EDGE_EPSILON) {
            if (nextX <= nextZ && Double.isFinite(nextX)) {
                nextX += 16.0D / Math.abs(direction.x);
            } else if (Double.isFinite(nextZ)) {
                nextZ += 16.0D / Math.abs(direction.z);
            } else {
                return Double.POSITIVE_INFINITY;
            }
            candidate = Math.min(nextX, nextZ);
        }
        return candidate;
    }

    public enum Kind {
        HIT,
        CLEAR,
        INCOMPLETE
    }

    /**
     * distance is the hit distance from source for HIT, NaN for CLEAR, and the distance inspected
     * before stopping for INCOMPLETE.
     */
    public record Result(Kind kind, double distance) {
        public static Result hit(double distance) {
            return new Result(Kind.HIT, distance);
        }

        public static Result clear() {
            return new Result(Kind.CLEAR, Double.NaN);
        }

        public static Result incomplete(double inspectedDistance) {
            return new Result(Kind.INCOMPLETE, inspectedDistance);
        }

        public boolean hit() {
            return kind == Kind.HIT;
        }

        public boolean completed() {
            return kind != Kind.INCOMPLETE;
        }
    }
}

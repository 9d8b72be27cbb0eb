/*
 * Fires the radar altimeter's fan of rays from the block and turns the hits into an altitude
 * reading. When the block sits in a sub-level, the origin and each direction are first moved from
 * that sub-level's local frame into world space. Each ray is then cast with CollisionRaycaster,
 * and only hits feed RadarAltimeterScan.aggregate. scan and scanDetailed share scanInternal. The
 * detailed form also records one debug ray per direction, numbered from 1.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Casts the radar altimeter's rays in world space, transforming them out of the containing sub-level if any. */
public final class RadarAltimeterScanner {
    private RadarAltimeterScanner() {
    }

    public static SensorReading<Double> scan(Level level, RadarAltimeterBlockEntity radar, int maxBlocks) {
        return scanInternal(level, radar, maxBlocks, false).reading();
    }

    public static DebugScan scanDetailed(Level level, RadarAltimeterBlockEntity radar, int maxBlocks) {
        return scanInternal(level, radar, maxBlocks, true);
    }

    private static DebugScan scanInternal(
        Level level,
        RadarAltimeterBlockEntity radar,
        int maxBlocks,
        boolean collectRays
    ) {
        // Rejects a zero or negative range before any ray is cast.
        if (maxBlocks < 1) {
            throw new IllegalArgumentException("maxRange must be positive");
        }

        BlockPos localBlockPos = radar.getBlockPos();
        // The origin is the horizontal centre of the block at its bottom face, because y gets no
        // 0.5 offset.
        Vec3 localOrigin = new Vec3(
            localBlockPos.getX() + 0.5D,
            localBlockPos.getY(),
            localBlockPos.getZ() + 0.5D
        );
        // When getContaining gives null, the block coordinates are used as world coordinates
        // unchanged. Otherwise the sub-level's logical pose maps them into the world.
        SubLevel ownSubLevel = Sable.HELPER.getContaining(radar);
        Vec3 origin = ownSubLevel == null
            ? localOrigin
            : ownSubLevel.logicalPose().transformPosition(localOrigin);

        List<Double> distances = new ArrayList<>(RadarAltimeterScan.CAST_COUNT);
        List<TerrainScanDebugRay> rays = collectRays ? new ArrayList<>(RadarAltimeterScan.CAST_COUNT) : null;
        int index = 0;
        for (RadarAltimeterScan.Direction configured : RadarAltimeterScan.directions()) {
            index++;
            Vec3 local = new Vec3(configured.x(), configured.y(), configured.z());
            // Directions go through transformNormal rather than transformPosition, so the pose's
            // translation is not applied to them. They are then renormalized, so origin plus world
            // scaled by length lies exactly length blocks from the origin in the debug ray.
            Vec3 world = ownSubLevel == null
                ? local
                : ownSubLevel.logicalPose().transformNormal(local);
            world = world.normalize();

            CollisionRaycaster.Result result = CollisionRaycaster.cast(
                level,
                origin,
                world,
                maxBlocks,
                ownSubLevel
            );
            // Only hits count towards the median. Every ray still gets a debug entry.
            if (result.hit()) {
                distances.add(result.distance());
            }
            if (collectRays) {
                // Clear rays are drawn at full range, and every other kind stops at the distance
                // the raycast reported.
                double length = result.kind() == CollisionRaycaster.Kind.CLEAR
                    ? maxBlocks
                    : result.distance();
                rays.add(new TerrainScanDebugRay(
                    index,
                    origin,
                    origin.add(world.scale(length)),
                    result.kind()
                ));
            }
        }
        SensorReading<Double> reading = RadarAltimeterScan.aggregate(distances, level.getGameTime());
        // Without ray collection the ray list is empty rather than null.
        return new DebugScan(reading, collectRays ? List.copyOf(rays) : List.of());
    }

    public record DebugScan(
        SensorReading<Double> reading,
        List<TerrainScanDebugRay> rays
    ) {
    }
}

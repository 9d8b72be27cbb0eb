/*
 * Casts a fan of rays from the scanner's front face and gathers the ones that hit something into a
 * TerrainScanSnapshot. Ray directions come from TerrainScanGeometry in sensor-local space and are
 * turned to the block's facing. When the scanner sits inside a Sable sub-level, its logical pose
 * then moves both origin and directions into world space. scan keeps only the snapshot, while
 * scanDetailed runs the same loop and also records each ray's endpoints and outcome.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TerrainScannerScanner {
    private TerrainScannerScanner() {
    }

    public static TerrainScanSnapshot scan(
            Level level,
            TerrainScannerBlockEntity scanner,
            int maxRange,
            boolean advanced,
            int aperture
    ) {
        return scanInternal(level, scanner, maxRange, advanced, aperture, false).snapshot();
    }

    public static DebugScan scanDetailed(
            Level level,
            TerrainScannerBlockEntity scanner,
            int maxRange,
            boolean advanced,
            int aperture
    ) {
        return scanInternal(level, scanner, maxRange, advanced, aperture, true);
    }

    private static DebugScan scanInternal(
            Level level,
            TerrainScannerBlockEntity scanner,
            int maxRange,
            boolean advanced,
            int aperture,
            boolean debug
    ) {
        // advanced scanners use a ray set that depends on aperture, simple ones a fixed set;
        // totalRays is just the size of the chosen list.
        List<TerrainScanGeometry.DirectionVector> localDirections = advanced
                ? TerrainScanGeometry.advancedDirections(aperture)
                : TerrainScanGeometry.simpleDirections();
        int totalRays = localDirections.size();
        var subLevel = Sable.HELPER.getContaining(scanner);
        // Any containing object that is not a SubLevel, including null, is treated as the plain
        // world, so no pose transform is applied.
        SubLevel sourceSubLevel = subLevel instanceof SubLevel located ? located : null;
        Direction facing = scanner.getBlockState().getValue(AbstractTerrainScannerBlock.FACING);
        Vec3 forward = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // The front face lies 0.5 from the centre, so 0.501 starts the rays just outside the
        // scanner's own block; e.g. facing north at (10,64,10) the origin is (10.5, 64.5, 9.999).
        Vec3 localOrigin = Vec3.atCenterOf(scanner.getBlockPos()).add(forward.scale(0.501D));
        Vec3 origin = sourceSubLevel == null
                ? localOrigin
                : sourceSubLevel.logicalPose().transformPosition(localOrigin);
        List<TerrainScanContact> contacts = new ArrayList<>();
        List<TerrainScanDebugRay> rays = debug
                ? new ArrayList<>(totalRays)
                : null;
        int sampledRays = 0;
        for (int i = 0; i < totalRays; i++) {
            TerrainScanGeometry.DirectionVector sensorLocal = localDirections.get(i);
            Vec3 local = TerrainScanGeometry.toLevelLocal(facing, sensorLocal);
            // transformNormal only rotates, matching the origin that transformPosition already
            // moved, so the ray stays aligned with the moving structure.
            Vec3 direction = sourceSubLevel == null
                    ? local
                    : sourceSubLevel.logicalPose().transformNormal(local);
            CollisionRaycaster.Result ray = CollisionRaycaster.cast(
                    level,
                    origin,
                    direction,
                    maxRange,
                    sourceSubLevel);
            if (debug) {
                // A clear ray is drawn out to the full maxRange; any other outcome ends at the
                // distance the raycaster reported.
                double length = ray.kind() == CollisionRaycaster.Kind.CLEAR
                        ? maxRange
                        : ray.distance();
                rays.add(new TerrainScanDebugRay(
                        i + 1,
                        origin,
                        origin.add(direction.scale(length)),
                        ray.kind()));
            }
            // Sampling and hitting are counted separately: a completed ray that meets nothing
            // counts toward sampledRays but adds no contact.
            if (ray.completed()) sampledRays++;
            if (ray.hit()) {
                // Stores the sensor-local direction, not the world one, so a contact's direction
                // does not depend on the block's facing or the aircraft's attitude; i + 1 makes
                // ray numbers 1-based.
                contacts.add(new TerrainScanContact(
                        i + 1,
                        ray.distance(),
                        sensorLocal.x(),
                        sensorLocal.y(),
                        sensorLocal.z()));
            }
        }
        long gameTime = level.getGameTime();
        // With no completed ray the reading is unavailable but still carries totalRays and the
        // time; one completed ray is enough for VALID, even with an empty contact list, e.g. 9 of
        // 9 completed with no hits.
        TerrainScanSnapshot snapshot = sampledRays == 0
                ? TerrainScanSnapshot.unavailable(totalRays, gameTime)
                : new TerrainScanSnapshot(
                        ReadingStatus.VALID,
                        contacts,
                        sampledRays,
                        totalRays,
                        gameTime);
        // Debug rays are returned as an immutable copy; a plain scan gets an empty list because
        // rays was never created.
        return new DebugScan(snapshot, debug ? List.copyOf(rays) : List.of());
    }

    public record DebugScan(TerrainScanSnapshot snapshot, List<TerrainScanDebugRay> rays) {
    }
}

/*
 * Turns an FMS module's selected waypoint into two sensor readings stamped with the game time, and
 * compares snapshots by value.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;

import java.util.Optional;

import net.minecraft.world.phys.Vec3;

public final class FmsSignalLogic {
    private FmsSignalLogic() {}

    public static FmsSignalSnapshot sample(FmsModuleData data, String currentDimension, Vec3 globalPosition, long gameTime) {
        Optional<FmsWaypoint> selected = data.selectedWaypoint();
        SensorReading<Boolean> selectedReading = SensorReading.valid(selected.isPresent(), "boolean", gameTime);
        // With no selection, or with a waypoint in another dimension, the distance is unavailable
        // while the selected flag still reports its state.
        if (selected.isEmpty() || !selected.get().dimension().equals(currentDimension)) {
            return new FmsSignalSnapshot(selectedReading, SensorReading.unavailable("blocks", gameTime));
        }
        FmsWaypoint waypoint = selected.get();
        double dx = waypoint.x() - globalPosition.x;
        double dz = waypoint.z() - globalPosition.z;
        // Only horizontal distance counts and height is ignored, so going from (0,64,0) to a
        // waypoint at (30,200,40) gives 50.
        double distance = Math.sqrt(dx * dx + dz * dz);
        SensorReading<Double> distanceReading = Double.isFinite(distance)
                ? SensorReading.valid(distance, "blocks", gameTime)
                : SensorReading.failed("blocks", gameTime);
        return new FmsSignalSnapshot(selectedReading, distanceReading);
    }

    public static boolean sameValues(FmsSignalSnapshot left, FmsSignalSnapshot right) {
        // Two nulls are equal, and one null is never equal to a snapshot.
        if (left == null || right == null) return left == right;
        // Only the status and value of each reading are compared, not the game time, so a resample
        // with the same values counts as unchanged.
        return left.waypointSelected().status() == right.waypointSelected().status()
                && left.waypointSelected().value().equals(right.waypointSelected().value())
                && left.distanceToWaypoint().status() == right.distanceToWaypoint().status()
                && left.distanceToWaypoint().value().equals(right.distanceToWaypoint().value());
    }
}

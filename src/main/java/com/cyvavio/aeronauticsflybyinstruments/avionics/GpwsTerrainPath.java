/*
 * Decides whether terrain at an offset from the craft lies on or above its projected straight-line
 * path, with a one-block vertical margin.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import net.minecraft.world.phys.Vec3;

public final class GpwsTerrainPath {

    private static final double MINIMUM_SPEED = 0.5;
    private static final double VERTICAL_MARGIN = 1.0;

    private GpwsTerrainPath() {}

    public static boolean threatens(Vec3 offset, Vec3 velocity) {
        // A non-finite vector is counted as a threat.
        if (!finite(offset) || !finite(velocity)) {
            return true;
        }

        double horizontalSpeed = Math.hypot(velocity.x, velocity.z);
        // When the craft is nearly hovering, it is a threat if the craft sinks faster than 0.5 or
        // if the terrain is no more than 1 below it.
        if (horizontalSpeed < MINIMUM_SPEED) {
            return velocity.y < -MINIMUM_SPEED || offset.y >= -VERTICAL_MARGIN;
        }

        // Distance of the terrain ahead along the horizontal heading; a negative value means the
        // terrain is behind the craft.
        double along =
                (offset.x * velocity.x + offset.z * velocity.z) / horizontalSpeed;
        if (along < -VERTICAL_MARGIN) {
            return false;
        }

        // This is the path's height change at that distance. For velocity (2,-1,0) and offset
        // (4,-3,0): along is 4, projectedHeight is -2, and since -3 is at least -3 the terrain is
        // a threat.
        double projectedHeight =
                velocity.y * Math.max(0, along) / horizontalSpeed;
        return offset.y >= projectedHeight - VERTICAL_MARGIN;
    }

    private static boolean finite(Vec3 vector) {
        return Double.isFinite(vector.x)
                && Double.isFinite(vector.y)
                && Double.isFinite(vector.z);
    }
}

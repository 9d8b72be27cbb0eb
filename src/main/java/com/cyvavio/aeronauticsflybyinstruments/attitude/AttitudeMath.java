package com.cyvavio.aeronauticsflybyinstruments.attitude;

import com.cyvavio.aeronauticsflybyinstruments.avionics.GpwsAttitude;

import java.util.OptionalDouble;

import net.minecraft.world.phys.Vec3;

/**
 * Attitude math on {@link Vec3} direction vectors.
 */
public final class AttitudeMath {
    /** Largest absolute pitch at which roll is treated as defined. */
    public static final double ROLL_LIMIT_PITCH = 85.0;
    public static final double CALIBRATION_LIMIT = 15.0;

    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    private AttitudeMath() {
    }

    /** Signed elevation of the nose direction {@code forward} against the horizon, in degrees. */
    public static double pitch(final Vec3 forward) {
        // The nose is normalized so the dot with world up is the sine of the elevation. The clamp
        // keeps rounding just past ±1 from giving asin NaN.
        final Vec3 nose = forward.normalize();
        return Math.toDegrees(Math.asin(Math.clamp(nose.dot(WORLD_UP), -1.0, 1.0)));
    }

    /**
     * Compass heading of the horizontal projection of the nose: 0 = north, 90 = east. Empty when
     * the nose points straight up or down, where there is no horizontal direction to take.
     */
    public static OptionalDouble heading(final Vec3 forward) {
        // In Minecraft east is +X and north is -Z. Forward (1,0,0) gives atan2(1,0) = 90, east,
        // and (0,0,-1) gives 0, north.
        final double east = forward.x;
        final double north = -forward.z;
        // Horizontal length below 1e-4 counts as pointing straight up or down.
        if (east * east + north * north < 1.0e-8) {
            return OptionalDouble.empty();
        }
        return OptionalDouble.of(wrapHeading(Math.toDegrees(Math.atan2(east, north))));
    }

    /** Bank angle in degrees, as computed by {@link GpwsAttitude#bankDegrees}. */
    public static OptionalDouble roll(final Vec3 forward, final Vec3 up) {
        return GpwsAttitude.bankDegrees(forward, up);
    }

    /** Whether {@link #roll} defines anything to draw at this pitch. */
    public static boolean rollDefined(final double pitch) {
        return Math.abs(pitch) <= ROLL_LIMIT_PITCH;
    }

    /** Wraps an angle to {@code -180..180}. */
    public static double wrapDegrees(final double degrees) {
        // Java % keeps the dividend's sign, so negatives are lifted by 360. Example: 190 gives 10
        // then -170, and -190 gives -10, then 350, then 170. An input of 180 returns -180.
        double wrapped = (degrees + 180.0) % 360.0;
        if (wrapped < 0.0) {
            wrapped += 360.0;
        }

        return wrapped - 180.0;
    }

    /** Wraps a heading to {@code 0..360}. */
    public static double wrapHeading(final double degrees) {
        // -90 gives -90, plus 360 is 270. 720 gives 0.
        double wrapped = degrees % 360.0;
        if (wrapped < 0.0) {
            wrapped += 360.0;
        }

        return wrapped;
    }

    /** The smallest signed change that takes {@code from} to {@code to}, never more than 180. */
    public static double shortestDelta(final double from, final double to) {
        // Going from 350 to 10 gives +20, not -340.
        return wrapDegrees(to - from);
    }
}

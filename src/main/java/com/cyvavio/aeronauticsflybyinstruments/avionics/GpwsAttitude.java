package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.OptionalDouble;

import net.minecraft.world.phys.Vec3;

/** Measures bank relative to the world horizon. Vertical flight has no stable roll plane and yields no value. */
public final class GpwsAttitude {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    private GpwsAttitude() {
    }

    /** Angle between world up and the craft's up, both projected onto the plane normal to forward. Empty for degenerate inputs. */
    public static OptionalDouble bankDegrees(Vec3 worldForward, Vec3 worldUp) {
        // Near-zero vectors cannot be normalized.
        if (worldForward.lengthSqr() < 1.0E-8 || worldUp.lengthSqr() < 1.0E-8)
            return OptionalDouble.empty();

        Vec3 forward = worldForward.normalize();
        Vec3 horizontalReference = WORLD_UP.subtract(forward.scale(WORLD_UP.dot(forward)));
        Vec3 horizontalUp = worldUp.subtract(forward.scale(worldUp.dot(forward)));
        // Forward parallel to world up leaves nothing after projection, so vertical flight yields
        // empty.
        if (horizontalReference.lengthSqr() < 1.0E-8 || horizontalUp.lengthSqr() < 1.0E-8)
            return OptionalDouble.empty();

        horizontalReference = horizontalReference.normalize();
        horizontalUp = horizontalUp.normalize();
        // The sine is signed along forward, so the result lies in -180..180 and its sign gives the
        // bank direction.
        double sine = forward.dot(horizontalReference.cross(horizontalUp));
        // Clamped so rounding drift cannot push the cosine past ±1.
        double cosine = Math.clamp(horizontalReference.dot(horizontalUp), -1.0, 1.0);
        return OptionalDouble.of(Math.toDegrees(Math.atan2(sine, cosine)));
    }
}

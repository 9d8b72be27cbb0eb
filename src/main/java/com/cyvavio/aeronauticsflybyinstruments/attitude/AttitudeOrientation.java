package com.cyvavio.aeronauticsflybyinstruments.attitude;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Which way round the unit sits, expressed as a Nose face and Up face pair. Nose is what the unit
 * looks {@code forward}; Up is the sky edge. The two must lie on different axes.
 */
public record AttitudeOrientation(Direction nose, Direction up) {
    /**
     * Parallel or opposite faces would make the cross product in rotation() zero.
     */
    public AttitudeOrientation {
        if (nose.getAxis() == up.getAxis()) {
            throw new IllegalArgumentException("Nose and Up must be perpendicular");
        }
    }

    public static AttitudeOrientation standard() {
        return new AttitudeOrientation(Direction.NORTH, Direction.UP);
    }

    /**
     * This is the same rule as the constructor but returns false instead of throwing, so input can
     * be checked first.
     */
    public static boolean valid(final Direction nose, final Direction up) {
        return nose.getAxis() != up.getAxis();
    }

    /**
     * Sets the Nose face. If the new face lies on the Up axis, the old Nose becomes the Up face so
     * the pair stays perpendicular; otherwise Up is kept.
     */
    public AttitudeOrientation withNose(final Direction face) {
        if (face == this.nose) {
            return this;
        }
        // Example: (NORTH, UP) with nose DOWN gives (DOWN, NORTH). With nose SOUTH the result is
        // (SOUTH, UP).
        return face.getAxis() == this.up.getAxis()
                ? new AttitudeOrientation(face, this.nose)
                : new AttitudeOrientation(face, this.up);
    }

    /** Sets the Up face, mirroring {@link #withNose} to keep the pair perpendicular. */
    public AttitudeOrientation withUp(final Direction face) {
        if (face == this.up) {
            return this;
        }
        return face.getAxis() == this.nose.getAxis()
                ? new AttitudeOrientation(this.up, face)
                : new AttitudeOrientation(this.nose, face);
    }

    /**
     * The rotation from unit space to world space: unit +Y maps to the Up face and unit -Z to the
     * Nose face.
     */
    public Quaternionf rotation() {
        final Vector3f forward = new Vector3f(this.nose.getStepX(), this.nose.getStepY(), this.nose.getStepZ());
        final Vector3f sky = new Vector3f(this.up.getStepX(), this.up.getStepY(), this.up.getStepZ());
        // For the standard NORTH/UP pair, right is (1,0,0) and the matrix is the identity.
        final Vector3f right = forward.cross(sky, new Vector3f());
        // The Matrix3f arguments are columns, so unit X, Y and Z map to right, sky and -forward.
        // negate() changes forward in place, so it must stay after the cross product.
        return new Quaternionf().setFromNormalized(new Matrix3f(right, sky, forward.negate()));
    }

    /**
     * A block rotation or mirror keeps two faces on different axes, so the constructor check still
     * holds.
     */
    public AttitudeOrientation rotated(final Rotation rotation) {
        return new AttitudeOrientation(rotation.rotate(this.nose), rotation.rotate(this.up));
    }

    public AttitudeOrientation mirrored(final Mirror mirror) {
        return new AttitudeOrientation(mirror.mirror(this.nose), mirror.mirror(this.up));
    }
}

// Stand-in for Sable's Pose3dc (host class, not the real mod): read-only pose of a sub-level (position, orientation, rotation point).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * A rigid pose mapping sub-level (plot) coordinates to world coordinates:
 * world = orientation * (local - rotationPoint) + position.
 */
public interface Pose3dc {
    /** World position of the rotation point (a copy). */
    Vector3d position();

    /** Orientation, sub-level to world (a copy). */
    Quaterniond orientation();

    /** The local (sub-level) point the sub-level rotates about and that sits at position() (a copy). */
    Vector3d rotationPoint();

    /** A sub-level point to world space. */
    Vec3 transformPosition(Vec3 local);

    /** A sub-level direction to world space (rotation only). */
    Vec3 transformNormal(Vec3 local);

    /** A world point to sub-level space. */
    Vec3 transformPositionInverse(Vec3 world);

    /** A world direction to sub-level space (rotation only). */
    Vec3 transformNormalInverse(Vec3 world);
}

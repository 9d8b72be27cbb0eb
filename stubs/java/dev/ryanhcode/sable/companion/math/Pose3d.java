// Stand-in for Sable's Pose3d (host class, not the real mod): mutable pose of a sub-level with real rigid transforms.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    /** Identity pose: sub-level coordinates equal world coordinates. */
    public Pose3d() {
    }

    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) {
        set(position, orientation, rotationPoint);
    }

    public Pose3d set(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) {
        this.position.set(position);
        this.orientation.set(orientation).normalize();
        this.rotationPoint.set(rotationPoint);
        return this;
    }

    public Pose3d set(Pose3dc other) {
        return set(other.position(), other.orientation(), other.rotationPoint());
    }

    /** This pose moved a fraction t of the way to another (position and rotation point linear, orientation slerp). */
    public Pose3d lerp(Pose3dc to, double t) {
        Pose3d result = new Pose3d();
        position.lerp(to.position(), t, result.position);
        rotationPoint.lerp(to.rotationPoint(), t, result.rotationPoint);
        orientation.slerp(to.orientation(), t, result.orientation);
        result.orientation.normalize();
        return result;
    }

    @Override
    public Vector3d position() {
        return new Vector3d(position);
    }

    @Override
    public Quaterniond orientation() {
        return new Quaterniond(orientation);
    }

    @Override
    public Vector3d rotationPoint() {
        return new Vector3d(rotationPoint);
    }

    @Override
    public Vec3 transformPosition(Vec3 local) {
        Vector3d v = new Vector3d(local.x, local.y, local.z).sub(rotationPoint);
        orientation.transform(v).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public Vec3 transformNormal(Vec3 local) {
        Vector3d v = orientation.transform(new Vector3d(local.x, local.y, local.z));
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d v = new Vector3d(world.x, world.y, world.z).sub(position);
        orientation.transformInverse(v).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public Vec3 transformNormalInverse(Vec3 world) {
        Vector3d v = orientation.transformInverse(new Vector3d(world.x, world.y, world.z));
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public String toString() {
        return "Pose3d[position=" + position + ", orientation=" + orientation + ", rotationPoint=" + rotationPoint + "]";
    }
}

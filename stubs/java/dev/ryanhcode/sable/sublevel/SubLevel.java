// Stand-in for Sable's SubLevel (host class, not the real mod): an airship - a set of block boxes in a level with a pose and velocity.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * A sub-level's blocks stay in the level at their own (plot) positions; the logical pose maps those
 * positions to world space. The caller assigns the blocks (boxes, inclusive) and sets the pose and
 * velocity. Register it with Sable.HELPER.add (or create it with Sable.HELPER.create).
 */
public class SubLevel implements SubLevelAccess {
    private final Level level;
    private final UUID id;
    protected final Pose3d pose = new Pose3d();
    private final List<int[]> boxes = new CopyOnWriteArrayList<>();
    private final Vector3d velocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();

    public SubLevel(Level level) {
        this(level, UUID.randomUUID());
    }

    public SubLevel(Level level, UUID id) {
        this.level = level;
        this.id = id;
    }

    public Level getLevel() {
        return level;
    }

    // ---- blocks ----

    /** Adds every block position in the box between two corners (inclusive). */
    public SubLevel addBox(BlockPos a, BlockPos b) {
        int[] box = {Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ())};
        boxes.add(box);
        return this;
    }

    /** Whether this sub-level owns the block at pos (a plot position). */
    public boolean contains(BlockPos pos) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        for (int[] b : boxes) {
            if (x >= b[0] && y >= b[1] && z >= b[2] && x <= b[3] && y <= b[4] && z <= b[5]) return true;
        }
        return false;
    }

    // ---- pose ----

    @Override
    public Pose3dc logicalPose() {
        return pose;
    }

    /** Places the sub-level: its rotation point (a plot point) sits at position, turned by orientation. */
    public SubLevel setPose(Vector3d position, Quaterniondc orientation, Vector3d rotationPoint) {
        applyPose(new Pose3d(position, orientation, rotationPoint));
        return this;
    }

    /** As setPose, keeping the rotation point. */
    public SubLevel setPose(Vector3d position, Quaterniondc orientation) {
        return setPose(position, orientation, pose.rotationPoint());
    }

    public SubLevel setPosition(double x, double y, double z) {
        return setPose(new Vector3d(x, y, z), pose.orientation());
    }

    public SubLevel setOrientation(Quaterniondc orientation) {
        return setPose(pose.position(), orientation);
    }

    /** Orientation from yaw (about +Y), pitch (about +X) and roll (about +Z), in degrees, applied Y then X then Z. */
    public SubLevel setOrientationDegrees(double yaw, double pitch, double roll) {
        return setOrientation(new Quaterniond().rotateY(Math.toRadians(yaw)).rotateX(Math.toRadians(pitch))
                .rotateZ(Math.toRadians(roll)));
    }

    protected void applyPose(Pose3dc next) {
        pose.set(next);
    }

    // ---- velocity ----

    public SubLevel setVelocity(double x, double y, double z) {
        velocity.set(x, y, z);
        return this;
    }

    /** World-space velocity of a sub-level (plot) point: v + w x (R (p - rotationPoint)). */
    public Vec3 velocityAt(Vec3 local) {
        Vec3 world = pose.transformPosition(local);
        Vector3d position = pose.position();
        Vector3d arm = new Vector3d(world.x - position.x, world.y - position.y, world.z - position.z);
        Vector3d v = new Vector3d(angularVelocity).cross(arm).add(velocity);
        return new Vec3(v.x, v.y, v.z);
    }

    // ---- lifecycle ----

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + pose + "]";
    }
}

// Stand-in for Minecraft's VoxelShape (host class, not the real game): a block shape as a list of boxes in block units, with ray clipping.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The box around every part; throws for an empty shape, as the game does. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.get(0);
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double min(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis);
    }

    public double max(Direction.Axis axis) {
        return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis);
    }

    /** Drops empty and duplicate boxes and boxes wholly inside another box. */
    public VoxelShape optimize() {
        List<AABB> unique = new ArrayList<>(new LinkedHashSet<>(boxes));
        unique.removeIf(box -> box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0);
        List<AABB> kept = new ArrayList<>();
        for (AABB box : unique) {
            boolean covered = false;
            for (AABB other : unique) {
                if (other != box && !other.equals(box) && other.minX <= box.minX && other.minY <= box.minY
                        && other.minZ <= box.minZ && other.maxX >= box.maxX && other.maxY >= box.maxY
                        && other.maxZ >= box.maxZ) {
                    covered = true;
                    break;
                }
            }
            if (!covered) kept.add(box);
        }
        return kept.isEmpty() ? Shapes.empty() : new VoxelShape(kept);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> moved = new ArrayList<>();
        for (AABB box : boxes) moved.add(box.move(dx, dy, dz));
        return new VoxelShape(moved);
    }

    public VoxelShape singleEncompassing() {
        return isEmpty() ? Shapes.empty() : Shapes.create(bounds());
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB box : boxes) consumer.consume(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    /**
     * The first point where the segment from -> to meets this shape placed at pos. A start inside the shape
     * hits at the start, on the face facing back along the ray (inside = true).
     */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        Vec3 nudged = from.add(delta.scale(0.001));
        for (AABB box : boxes) {
            if (box.move(pos).contains(nudged)) {
                return new BlockHitResult(from, Direction.getNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

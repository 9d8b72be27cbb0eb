// Stand-in for Minecraft's VoxelShape (host class, not the real game): a block shape as a list of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.phys.AABB;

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

    /** Drops empty and duplicate boxes and boxes wholly inside another box. */
    public VoxelShape optimize() {
        // Adjacent or overlapping boxes are not merged here, unlike Minecraft, whose optimize
        // rebuilds the shape as merged boxes.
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

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

// Stand-in for Sable's sub-level helper (host class, not the real mod): per-level registry of sub-levels, lookup by block
// position, and sub-level aware velocity and distance.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SubLevelHelper {
    private final Map<Level, List<SubLevel>> byLevel = Collections.synchronizedMap(new WeakHashMap<>());

    SubLevelHelper() {
    }

    // ---- registry (host / test side) ----

    /** Creates and registers a sub-level in a level (a ClientSubLevel when the level is client side). */
    public SubLevel create(Level level) {
        SubLevel subLevel = level.isClientSide ? new ClientSubLevel(level) : new SubLevel(level);
        add(subLevel);
        return subLevel;
    }

    /** Registers a sub-level in its level. */
    public <T extends SubLevel> T add(T subLevel) {
        List<SubLevel> list = byLevel.computeIfAbsent(subLevel.getLevel(), key -> new CopyOnWriteArrayList<>());
        if (!list.contains(subLevel)) list.add(subLevel);
        return subLevel;
    }

    /** The sub-levels registered in a level, in registration order. */
    public List<SubLevel> getAll(Level level) {
        List<SubLevel> list = byLevel.get(level);
        return list == null ? List.of() : new ArrayList<>(list);
    }

    // ---- lookups the mod calls ----

    /** The sub-level owning the block at pos, or null when the block belongs to the level itself. */
    @Nullable
    public SubLevel getContaining(@Nullable Level level, BlockPos pos) {
        if (level == null) return null;
        List<SubLevel> list = byLevel.get(level);
        if (list == null) return null;
        for (SubLevel subLevel : list) {
            if (subLevel.contains(pos)) return subLevel;
        }
        return null;
    }

    @Nullable
    public SubLevel getContaining(BlockEntity blockEntity) {
        return getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    /**
     * The sub-level an entity is in: the one owning its block position, else the one it stands in or
     * on (its world position, taken into the sub-level's frame, is in or just above an owned block).
     */
    @Nullable
    public SubLevel getContaining(Entity entity) {
        Level level = entity.level();
        Vec3 position = entity.position();
        SubLevel direct = getContaining(level, containing(position));
        if (direct != null || level == null) return direct;
        for (SubLevel subLevel : getAll(level)) {
            BlockPos local = containing(subLevel.logicalPose().transformPositionInverse(position));
            if (subLevel.contains(local) || subLevel.contains(local.below())) return subLevel;
        }
        return null;
    }

    /** The client sub-level owning the block at pos in the client's level, or null. */
    @Nullable
    public ClientSubLevel getContainingClient(BlockPos pos) {
        Level level = Minecraft.getInstance().level;
        return getContaining(level, pos) instanceof ClientSubLevel client ? client : null;
    }

    /** World velocity (blocks per second) of a sub-level point; zero off any sub-level. */
    public Vec3 getVelocity(Level level, @Nullable SubLevel subLevel, Vec3 localPosition) {
        return subLevel == null ? Vec3.ZERO : subLevel.velocityAt(localPosition);
    }

    /** A point carried to world space if it lies in a sub-level's blocks; unchanged otherwise. */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 position) {
        SubLevel subLevel = getContaining(level, containing(position));
        return subLevel == null ? position : subLevel.logicalPose().transformPosition(position);
    }

    /** Squared distance between two points after moving each out of the sub-level it lies in. */
    public double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b) {
        return projectOutOfSubLevel(level, a).distanceToSqr(projectOutOfSubLevel(level, b));
    }

    private static BlockPos containing(Vec3 position) {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
}

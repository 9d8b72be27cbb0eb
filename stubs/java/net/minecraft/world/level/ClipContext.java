// Stand-in for Minecraft's ClipContext (host class, not the real game): a raycast segment and which shapes it hits.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Implements Sable's ClipContextExtension as Sable's mixin does, so a clip can skip one sub-level. */
public class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;
    @Nullable
    private SubLevel ignoredSubLevel;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getTo() {
        return to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        // Only the fluid's own height is used; the game's FluidState.getShape can give a full
        // block when the same fluid lies above.
        return fluid.canPick(state) ? Shapes.box(0.0, 0.0, 0.0, 1.0, Math.max(state.getOwnHeight(), 0.0625), 1.0) : Shapes.empty();
    }

    boolean isFluidCounted(FluidState state) {
        return fluid.canPick(state);
    }

    @Override
    public void sable$setIgnoredSubLevel(@Nullable SubLevel subLevel) {
        this.ignoredSubLevel = subLevel;
    }

    @Override
    @Nullable
    public SubLevel sable$getIgnoredSubLevel() {
        return ignoredSubLevel;
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLBACK_COLLIDER;

        public VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return switch (this) {
                case COLLIDER, FALLBACK_COLLIDER -> state.getCollisionShape(level, pos, context);
                // VISUAL reads getShape here; the game's VISUAL reads the state's visual shape.
                case OUTLINE, VISUAL -> state.getShape(level, pos, context);
            };
        }
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                // The game's WATER tests the water fluid tag; this one tests Fluids.WATER.
                case WATER -> state.is(Fluids.WATER);
            };
        }
    }
}

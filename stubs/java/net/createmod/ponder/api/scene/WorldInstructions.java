// Stand-in for Ponder's world instructions (host class, not the real library): block changes and shown sections of a scene, applied to the scene's level when it plays.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WorldInstructions {
    private final PonderScene scene;

    WorldInstructions(PonderScene scene) {
        this.scene = scene;
    }

    private void step(String description, Consumer<PonderScene> action) {
        scene.addInstruction(PonderInstruction.simple(description, action));
    }

    private void onLevel(String description, Consumer<PonderLevel> action) {
        step(description, s -> {
            if (s.getWorld() != null) action.accept(s.getWorld());
        });
    }

    /**
     * spawnParticles is ignored here and in modifyBlock, while Ponder spawns breaking particles of
     * the replaced block when it is true.
     */
    public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
        onLevel("setBlock " + pos + " " + state, level -> level.setBlock(pos, state, Block.UPDATE_ALL));
    }

    public void destroyBlock(BlockPos pos) {
        onLevel("destroyBlock " + pos, level -> level.destroyBlock(pos, false));
    }

    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
        onLevel("modifyBlock " + pos, level -> level.setBlock(pos, stateFunc.apply(level.getBlockState(pos)), Block.UPDATE_ALL));
    }

    /** Runs the consumer on the block entity at pos when it is of the given class. */
    public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> entityCallBack) {
        onLevel("modifyBlockEntity " + pos + " " + type.getSimpleName(), level -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (type.isInstance(blockEntity)) entityCallBack.accept(type.cast(blockEntity));
        });
    }

    /** Saves each selected block entity of the class, lets the consumer edit the tag, and loads it back. */
    public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> consumer) {
        onLevel("modifyBlockEntityNBT " + selection + " " + type.getSimpleName(), level -> {
            for (BlockPos pos : selection) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (!type.isInstance(blockEntity)) continue;
                CompoundTag tag = blockEntity.saveWithFullMetadata(level.registryAccess());
                consumer.accept(tag);
                blockEntity.loadWithComponents(tag, level.registryAccess());
            }
        });
    }

    /**
     * fadeInDirection is ignored and the positions count as shown at once, while Ponder fades the
     * section in from that direction over several ticks; showIndependentSection and hideSection
     * ignore their direction the same way.
     */
    public void showSection(Selection selection, Direction fadeInDirection) {
        step("showSection " + selection, s -> s.shownPositions().addAll(selection.positions()));
    }

    public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
        ElementLink<WorldSectionElement> link = new ElementLink<>(WorldSectionElement.class);
        step("showIndependentSection " + selection, s -> {
            s.linkElement(new WorldSectionElement(selection), link);
            s.shownPositions().addAll(selection.positions());
        });
        return link;
    }

    public void hideSection(Selection selection, Direction fadeOutDirection) {
        step("hideSection " + selection, s -> s.shownPositions().removeAll(selection.positions()));
    }

    /** Moves the linked section by the offset over the given ticks (non-blocking). */
    public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
        scene.addInstruction(new TickingInstruction(false, duration) {
            @Override
            public void tick(PonderScene s) {
                WorldSectionElement element = s.resolve(link);
                if (element != null && ticks > 0) element.move(offset.scale(1.0 / ticks));
                else if (element != null && remainingTicks == ticks) element.move(offset);
                super.tick(s);
            }

            @Override
            public String toString() {
                return "moveSection " + link + " " + offset;
            }
        });
    }
}

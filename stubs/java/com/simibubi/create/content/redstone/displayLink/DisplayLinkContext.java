// Stand-in for Create's DisplayLinkContext (host class, not the real mod): what a display source sees of the link reading it: level, source and target positions, the link's source config.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DisplayLinkContext {
    private final Level level;
    private final BlockPos sourcePos;
    private final BlockPos targetPos;
    private final CompoundTag sourceConfig;
    private final CompoundTag targetConfig;

    /**
     * Create builds the context from the link's block entity; this stub takes the positions and
     * config directly.
     */
    public DisplayLinkContext(Level level, BlockPos sourcePos, BlockPos targetPos, CompoundTag sourceConfig) {
        this(level, sourcePos, targetPos, sourceConfig, new CompoundTag());
    }

    public DisplayLinkContext(Level level, BlockPos sourcePos, BlockPos targetPos, CompoundTag sourceConfig,
                              CompoundTag targetConfig) {
        this.level = level;
        this.sourcePos = sourcePos;
        this.targetPos = targetPos;
        this.sourceConfig = sourceConfig == null ? new CompoundTag() : sourceConfig;
        this.targetConfig = targetConfig == null ? new CompoundTag() : targetConfig;
    }

    public Level level() {
        return level;
    }

    /** The link's live source config (the widgets' values: e.g. "Format", "Content"). */
    public CompoundTag sourceConfig() {
        return sourceConfig;
    }

    public BlockEntity getSourceBlockEntity() {
        return level == null || sourcePos == null ? null : level.getBlockEntity(sourcePos);
    }
}

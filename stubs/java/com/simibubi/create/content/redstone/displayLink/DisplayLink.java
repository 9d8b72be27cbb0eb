// Stand-in for the reading side of Create's display link block entity (host class, not the real mod): holds a source, a target size and a source config, and asks the source for its lines.
package com.simibubi.create.content.redstone.displayLink;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.Level;

/**
 * Usage: {@code new DisplayLink(level, sourcePos, targetPos, new DisplayTargetStats(4, 15))},
 * put the widget values into {@link #sourceConfig()} (e.g. "Format" 1, "Content" 2), then
 * {@link #read()} gives the lines of the first source bound to the source block entity's type
 * (DisplaySource.BY_BLOCK_ENTITY).
 */
public class DisplayLink {
    private final Level level;
    private final BlockPos sourcePos;
    private final BlockPos targetPos;
    private final DisplayTargetStats stats;
    private final CompoundTag sourceConfig = new CompoundTag();

    public DisplayLink(Level level, BlockPos sourcePos, BlockPos targetPos, DisplayTargetStats stats) {
        this.level = level;
        this.sourcePos = sourcePos;
        this.targetPos = targetPos;
        this.stats = stats;
    }

    public CompoundTag sourceConfig() {
        return sourceConfig;
    }

    /** The first source bound to the source block entity's type (null if none). */
    public DisplaySource source() {
        List<DisplaySource> bound = DisplaySource.allOf(level.getBlockEntity(sourcePos));
        return bound.isEmpty() ? null : bound.getFirst();
    }

    public DisplayLinkContext context() {
        return new DisplayLinkContext(level, sourcePos, targetPos, sourceConfig);
    }

    /** Asks the source for its lines now (empty when there is no source). */
    public List<MutableComponent> read() {
        DisplaySource current = source();
        return current == null ? List.of() : List.copyOf(current.provideText(context(), stats));
    }
}

// Stand-in for Sable's ClipContextExtension (host interface, not the real mod): lets a ClipContext skip one sub-level's blocks.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Implemented by ClipContext; Level.clip skips blocks of the ignored sub-level. */
public interface ClipContextExtension {
    void sable$setIgnoredSubLevel(@Nullable SubLevel subLevel);

    @Nullable
    SubLevel sable$getIgnoredSubLevel();

    /** Whether a clip with this context must pass through the block at pos (it belongs to the ignored sub-level). */
    default boolean sable$ignores(Level level, BlockPos pos) {
        SubLevel ignored = sable$getIgnoredSubLevel();
        return ignored != null && Sable.HELPER.getContaining(level, pos) == ignored;
    }
}

// Stand-in for Minecraft's ChunkAccess (host class, not the real game): a view of one chunk column of a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    /** Block entities of this chunk by position (a snapshot). */
    public abstract Map<BlockPos, BlockEntity> getBlockEntities();
}

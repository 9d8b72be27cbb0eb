// Stand-in for Minecraft's ChunkAccess (host class, not the real game): a view of one chunk column of a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public abstract BlockState getBlockState(BlockPos pos);

    @Nullable
    public abstract BlockEntity getBlockEntity(BlockPos pos);

    /** Block entities of this chunk by position (a snapshot). */
    public abstract Map<BlockPos, BlockEntity> getBlockEntities();

    /** NeoForge: the level this chunk belongs to. */
    @Nullable
    public abstract LevelAccessor getWorldForge();
}

// Stand-in for Minecraft's LevelChunk (host class, not the real game): a loaded chunk of a Level, backed by the level's maps.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @Override
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Builds a new map on each call, unlike Minecraft, whose LevelChunk returns its own live
        // block entity map.
        Map<BlockPos, BlockEntity> result = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntitiesSnapshot()) {
            if (new ChunkPos(be.getBlockPos()).equals(chunkPos)) result.put(be.getBlockPos(), be);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LevelChunk other && other.level == level && other.chunkPos.equals(chunkPos);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(level) * 31 + chunkPos.hashCode();
    }
}

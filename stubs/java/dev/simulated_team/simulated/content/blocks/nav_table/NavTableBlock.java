// Stand-in for Simulated's navigation table block (host class, not the real mod): a block with a ticking NavTableBlockEntity.
package dev.simulated_team.simulated.content.blocks.nav_table;

import dev.simulated_team.simulated.index.SimBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class NavTableBlock extends Block implements EntityBlock {
    public NavTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NavTableBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == SimBlockEntityTypes.NAVIGATION_TABLE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<NavTableBlockEntity>) NavTableBlockEntity::tick
                : null;
    }
}

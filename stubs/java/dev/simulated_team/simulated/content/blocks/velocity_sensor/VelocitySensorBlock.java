// Stand-in for Simulated's velocity sensor block (host class, not the real mod): a block with a VelocitySensorBlockEntity.
package dev.simulated_team.simulated.content.blocks.velocity_sensor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class VelocitySensorBlock extends Block implements EntityBlock {
    public VelocitySensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VelocitySensorBlockEntity(pos, state);
    }
}

// Stand-in for Create's IWrenchable (host interface, not the real mod): a block the wrench rotates (use) or picks up (sneak-use).
package com.simibubi.create.content.equipment.wrench;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public interface IWrenchable {
    /**
     * Rotates the block about the clicked face's axis (getRotatedBlockState) and sets it, if the
     * rotated state can stay there; PASS when it cannot.
     */
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, pos)) return InteractionResult.PASS;
        // This sets the block without a sound; Create's IWrenchable also plays its rotate sound
        // here.
        if (!level.isClientSide) level.setBlock(pos, rotated, Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    /**
     * Picks the block up: on the server posts BlockEvent.BreakEvent (a cancel stops it), gives the
     * block's drops to a player not in creative, and removes the block without drops.
     */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return InteractionResult.SUCCESS;
        if (player != null && !player.isCreative()) {
            List<ItemStack> drops = Block.getDrops(state, serverLevel, pos, level.getBlockEntity(pos), player,
                    context.getItemInHand());
            drops.forEach(stack -> player.getInventory().placeItemBackInInventory(stack));
        }
        // This plays no removal sound and does not call spawnAfterBreak; Create's version plays
        // its remove sound and calls state.spawnAfterBreak before removing the block.
        level.destroyBlock(pos, false);
        return InteractionResult.SUCCESS;
    }

    /**
     * A FACING block turns a quarter about the clicked face's axis (unless it points along it); a
     * HORIZONTAL_FACING block turns a quarter when a top or bottom face is clicked.
     */
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        BlockState state = originalState;
        Direction.Axis axis = targetedFace.getAxis();
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            if (facing.getAxis() != axis) state = state.setValue(BlockStateProperties.FACING, turn(facing, axis));
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) && axis == Direction.Axis.Y) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    turn(state.getValue(BlockStateProperties.HORIZONTAL_FACING), axis));
        }
        return state;
    }

    /** One clockwise quarter turn about the axis (as Rotation.CLOCKWISE_90 does about Y). */
    private static Direction turn(Direction direction, Direction.Axis axis) {
        int x = direction.getStepX(), y = direction.getStepY(), z = direction.getStepZ();
        int nx = x, ny = y, nz = z;
        switch (axis) {
            case Y -> { nx = -z; nz = x; }
            case X -> { ny = z; nz = -y; }
            case Z -> { nx = y; ny = -x; }
        }
        for (Direction candidate : Direction.values())
            if (candidate.getStepX() == nx && candidate.getStepY() == ny && candidate.getStepZ() == nz) return candidate;
        return direction;
    }
}

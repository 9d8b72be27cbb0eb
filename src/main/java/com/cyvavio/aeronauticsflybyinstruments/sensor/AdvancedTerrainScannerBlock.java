/*
 * Block for the advanced terrain scanner, which supplies a custom housing hitbox, a cable socket
 * position, and a right-click action that opens the sensor output screen. The hitbox is modelled
 * once facing north and turned into a per-direction map by TerrainScannerBlock.shapes. getShape
 * and cableSocket both hand the block state to TerrainScannerBlock helpers, which pick the result
 * for the block's facing. Using the block on the server reads the opening angle, side id and
 * output config from the TerrainScannerBlockEntity at that position and sends them through
 * SensorOutputNetwork.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.block.CableSocketProvider;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputNetwork;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AdvancedTerrainScannerBlock extends AbstractTerrainScannerBlock
        implements CableSocketProvider {
    public static final MapCodec<AdvancedTerrainScannerBlock> CODEC =
            simpleCodec(AdvancedTerrainScannerBlock::new);
    /**
     * Boxes are in pixel units of 0 to 16: a full-width body from z 4 to the back, a thinner plate
     * from z 2 to 4, and three small blocks between z 0 and 2, merged by optimize into one shape.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.or(
            Block.box(0.0D, 0.0D, 4.0D, 16.0D, 16.0D, 16.0D),
            Block.box(0.0D, 4.0D, 2.0D, 16.0D, 12.0D, 4.0D),
            Block.box(1.0D, 5.0D, 1.0D, 4.0D, 11.0D, 2.0D),
            Block.box(12.0D, 5.0D, 1.0D, 15.0D, 11.0D, 2.0D),
            Block.box(5.0D, 5.0D, 0.0D, 11.0D, 11.0D, 2.0D)).optimize();
    private static final Map<Direction, VoxelShape> SHAPES = TerrainScannerBlock.shapes(NORTH_SHAPE);

    public AdvancedTerrainScannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return TerrainScannerBlock.housingShape(state, SHAPES);
    }

    @Override
    public Vec3 cableSocket(BlockState state, Direction cableFace) {
        return TerrainScannerBlock.housingSocket(state, cableFace);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // Nothing is sent on the client, for a player who is not a ServerPlayer, or when the block
        // entity at pos is not a TerrainScannerBlockEntity; the string "advanced" is passed
        // through as the variant label.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof TerrainScannerBlockEntity sensor) {
            SensorOutputNetwork.open(
                    sp, pos, "advanced", sensor.openingAngle(), sensor.side().id(),
                    sensor.outputConfig());
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the interaction
        // ends here on both sides even when no screen was opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

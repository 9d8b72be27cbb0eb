/*
 * Declares the radar altimeter block, which has no block-state properties and renders its model.
 * It creates a RadarAltimeterBlockEntity and ticks that entity on the server. Redstone output asks
 * the entity for the power of each face. A right-click on the server opens the sensor output
 * screen with a fixed cone width and the entity's output configuration.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The radar altimeter. It looks straight down from its bottom face in the block's own frame, so it
 * has no facing; its altitude drives the same level on every face.
 */
public final class RadarAltimeterBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the constructor that takes only Properties; codec() below
     * returns this one shared instance.
     */
    public static final MapCodec<RadarAltimeterBlock> CODEC = simpleCodec(RadarAltimeterBlock::new);
    /**
     * The full width of the ray cone, twice the half angle, shown on the output screen.
     */
    static final int CONE_DEGREES = (int) Math.round(2.0D * RadarAltimeterScan.HALF_ANGLE_DEGREES);

    public RadarAltimeterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock reports INVISIBLE by default, so without this override the block's model
        // would not be drawn.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarAltimeterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client or for any other entity type, so the cast to
        // RadarAltimeterBlockEntity inside the lambda cannot fail.
        if (level.isClientSide || type != ModBlocks.RADAR_ALTIMETER_ENTITY.get()) {
            return null;
        }
        return (currentLevel, pos, blockState, blockEntity) -> RadarAltimeterBlockEntity.serverTick(currentLevel, pos, blockState, (RadarAltimeterBlockEntity) blockEntity);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /**
     * The same power is asked of the entity for whichever face is read. Any other block entity at
     * pos, or none, gives 0.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // direction points from the reading neighbour toward this block, so the face it touches is
        // the opposite one.
        return level.getBlockEntity(pos) instanceof RadarAltimeterBlockEntity altimeter
                ? altimeter.outputPower(direction.getOpposite()) : 0;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An altimeter has no side, so the screen gets the form without one.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof RadarAltimeterBlockEntity altimeter) {
            SensorOutputNetwork.open(serverPlayer, pos, "altimeter", CONE_DEGREES, altimeter.outputConfig());
        }
        // Returned on both sides, so the click counts as handled even though only the server opens
        // the screen.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

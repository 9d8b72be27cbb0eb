/*
 * Defines the avionics computer block, whose state holds a horizontal FACING and a SCREEN value
 * mirroring the computer's status level. FACING comes from the placing player and follows
 * structure rotation and mirroring, while SCREEN starts at INOP. The server ticker forwards each
 * tick to AvionicsComputerBlockEntity.serverTick. A use on the server opens the computer's screen
 * through AvionicsComputerNetwork with the block position.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerStatus;
import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerNetwork;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The GPWS computer. FACING is the nose the computer assumes when no scanner on its network names
 * one; SCREEN mirrors the computer's status so the model can show it. Modular tables may hang on
 * any of its faces.
 */
public final class AvionicsComputerBlock extends BaseEntityBlock {
    public static final MapCodec<AvionicsComputerBlock> CODEC = simpleCodec(AvionicsComputerBlock::new);
    /**
     * HORIZONTAL_FACING holds only north, south, east and west, so the assumed nose is always
     * level.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Screen> SCREEN = EnumProperty.create("screen", Screen.class);

    /**
     * What the front screen shows. A new computer shows INOP until its first evaluation, matching
     * the block entity's initial status.
     */
    public enum Screen implements StringRepresentable {
        NORMAL,
        CAUTION,
        WARNING,
        INOP;

        /**
         * TEST is shown on the warning screen, as AvionicsComputerStatus.Level.screen() says.
         */
        public static Screen of(AvionicsComputerStatus.Level level) {
            // Five status levels fold into four screens; with no default branch, a new level must
            // be mapped here before the code compiles.
            return switch (level) {
                case NORMAL -> NORMAL;
                case CAUTION -> CAUTION;
                case WARNING, TEST -> WARNING;
                case INOP -> INOP;
            };
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public AvionicsComputerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only a starting value; getStateForPlacement replaces it when a player places
        // the block.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SCREEN, Screen.INOP));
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
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SCREEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placing player looks toward the nose, so the way they face becomes FACING.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation.rotate turns the horizontal direction; for example CLOCKWISE_90 takes NORTH to
        // EAST, and NONE leaves it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring a horizontal facing is a half turn or nothing. FRONT_BACK gives CLOCKWISE_180
        // for EAST or WEST and NONE for NORTH or SOUTH, and state.rotate then runs rotate above.
        // So under FRONT_BACK, EAST becomes WEST while NORTH stays.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AvionicsComputerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Evaluation runs on the server only; the client learns the result through SCREEN.
        if (level.isClientSide || type != ModBlocks.AVIONICS_COMPUTER_ENTITY.get()) {
            // No ticker on the client and none for a foreign type, which lets the lambda cast the
            // entity without a check.
            return null;
        }
        return (currentLevel, pos, blockState, blockEntity) -> AvionicsComputerBlockEntity.serverTick(currentLevel, pos, blockState, (AvionicsComputerBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server sends the screen snapshot; the client only swings the hand.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AvionicsComputerBlockEntity computer) {
            // Opens only with a ServerPlayer and a computer entity at pos; any other use still
            // returns success below.
            AvionicsComputerNetwork.open(serverPlayer, pos, computer);
        }
        // SUCCESS on the client and CONSUME on the server, so the use is handled on both sides
        // whether or not a screen opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

/*
 * Provides the block side of a terrain scanner. Placement picks a horizontal facing and whether
 * the scanner hangs upside down; rotation and mirroring turn only the facing. The server ticker,
 * the redstone output and the right-click screen all delegate to the TerrainScannerBlockEntity at
 * the block's position. Subclasses supply the concrete block and may replace the screen opened on
 * use.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared block of both terrain scanners. FACING is the horizontal direction the scanner looks;
 * UPSIDE_DOWN turns the housing 180 degrees about that axis, for scanners hung under a deck. Both
 * variants share TerrainScannerBlockEntity, which tells them apart by block.
 */
public abstract class AbstractTerrainScannerBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so only NORTH, EAST, SOUTH and WEST can
     * occur.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Defaults to false and is set only at placement; rotate and mirror below leave it as it is.
     */
    public static final BooleanProperty UPSIDE_DOWN = BooleanProperty.create("upside_down");

    protected AbstractTerrainScannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The Block constructor has already built stateDefinition from createBlockStateDefinition,
        // so both properties exist and can be given default values here.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(UPSIDE_DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, UPSIDE_DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The scanner looks the way the placing player looks. Like a stair, it hangs upside down
        // when placed against a ceiling or on the upper half of a side face.
        Direction clicked = context.getClickedFace();
        // This is the height of the hit inside the clicked block, from 0 at its bottom to 1 at its
        // top. For example, a hit at y 64.7 on a block at y 64 gives 0.7.
        double hitY = context.getClickLocation().y - context.getClickedPos().getY();
        // && binds tighter than ||, so a bottom face always gives upside down and a top face never
        // does. A side face gives upside down only above the middle: hitY 0.7 gives true, and
        // exactly 0.5 gives false.
        boolean upsideDown = clicked == Direction.DOWN || clicked != Direction.UP && hitY > 0.5D;
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(UPSIDE_DOWN, upsideDown);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns. UPSIDE_DOWN is kept because a turn about the vertical axis does not
        // swap top and bottom.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes the rotation that takes the current facing to its mirrored facing.
        // Mirroring therefore runs through rotate above and keeps its rule of changing FACING
        // only.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TerrainScannerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Scans run on the server only; both variants share the one entity type.
        if (level.isClientSide || type != ModBlocks.TERRAIN_SCANNER_ENTITY.get()) {
            return null;
        }
        return (currentLevel, pos, blockState, blockEntity) -> TerrainScannerBlockEntity.serverTick(currentLevel, pos, blockState, (TerrainScannerBlockEntity) blockEntity);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /**
     * The strength is read per face from the block entity through outputPower. If the position
     * holds no TerrainScannerBlockEntity, the block emits 0.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // direction points from the reading neighbour toward this block, so the face it touches is
        // the opposite one.
        return level.getBlockEntity(pos) instanceof TerrainScannerBlockEntity scanner
                ? scanner.outputPower(direction.getOpposite()) : 0;
    }

    /**
     * Opens the output screen of the simple scanner, with its side. The advanced scanner overrides
     * this with its own kind.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The screen is opened only on the server, for a real ServerPlayer and a scanner entity at
        // pos. Any other combination does nothing but still returns below.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof TerrainScannerBlockEntity scanner) {
            // Sends the "terrain" kind together with the scanner's current opening angle, the id
            // of its side and its output configuration.
            SensorOutputNetwork.open(serverPlayer, pos, "terrain", scanner.openingAngle(), scanner.side().id(),
                    scanner.outputConfig());
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server, so the click counts as handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

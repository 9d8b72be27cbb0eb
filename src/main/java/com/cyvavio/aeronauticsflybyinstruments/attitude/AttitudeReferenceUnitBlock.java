/*
 * Defines the attitude reference unit block, whose state holds the mounting as a NOSE and UP
 * direction pair plus the STATUS light. Placement, rotation and mirroring all follow one path:
 * read the pair through orientation(), transform it as an AttitudeOrientation, and write it back
 * through withOrientation(). An invalid stored pair is therefore replaced at the first transform.
 * On the server the ticker hands every tick to the block entity's serverTick, and a bare-handed
 * use opens the unit's screen through AttitudeReferenceNetwork; the client does neither.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceNetwork;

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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The attitude reference unit. Its mounting is kept in the block state as a NOSE and UP face pair
 * (see {@link AttitudeOrientation}), so it turns with the block; STATUS is the light on its case.
 */
public final class AttitudeReferenceUnitBlock extends BaseEntityBlock {
    /**
     * Built from the block properties alone; codec() hands out this single instance.
     */
    public static final MapCodec<AttitudeReferenceUnitBlock> CODEC = simpleCodec(AttitudeReferenceUnitBlock::new);
    /**
     * Created without a filter, so it takes all six directions; with UP that gives 36 pairs, and
     * only those AttitudeOrientation.valid accepts are mountings.
     */
    public static final DirectionProperty NOSE = DirectionProperty.create("nose");
    public static final DirectionProperty UP = DirectionProperty.create("up");
    public static final EnumProperty<Status> STATUS = EnumProperty.create("status", Status.class);

    /**
     * The status light. It starts at INOP, like the unit's first reading, until the first tick.
     */
    public enum Status implements StringRepresentable {
        OK,
        DEGRADED,
        INOP;

        /**
         * GROUND is a good reading (level, off any sub-level), so it shows OK; only an unavailable
         * reading shows INOP.
         */
        public static Status of(AttitudeReading.Status status) {
            // A switch expression over the enum with no default, so a new AttitudeReading.Status
            // constant stops compilation here until it is given a light.
            return switch (status) {
                case VALID, GROUND -> OK;
                case DEGRADED -> DEGRADED;
                case UNAVAILABLE -> INOP;
            };
        }

        @Override
        public String getSerializedName() {
            // These lowercase names are the property values in blockstate files, such as
            // status=inop; Locale.ROOT keeps them independent of the default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public AttitudeReferenceUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
        AttitudeOrientation standard = AttitudeOrientation.standard();
        // Every state starts at the standard mounting and INOP; placement then changes only the
        // nose.
        registerDefaultState(stateDefinition.any()
                .setValue(NOSE, standard.nose())
                .setValue(UP, standard.up())
                .setValue(STATUS, Status.INOP));
    }

    /**
     * The state definition also holds pairs on one axis, which no orientation allows; such a state
     * reads as the standard mounting rather than throwing.
     */
    public static AttitudeOrientation orientation(BlockState state) {
        Direction nose = state.getValue(NOSE);
        Direction up = state.getValue(UP);
        // For example NOSE=north with UP=south lies on one axis, so valid() fails and the standard
        // pair comes back.
        return AttitudeOrientation.valid(nose, up)
                ? new AttitudeOrientation(nose, up)
                : AttitudeOrientation.standard();
    }

    /**
     * Returns the given instance when the state already has this mounting, so callers can compare
     * by identity.
     */
    public static BlockState withOrientation(BlockState state, AttitudeOrientation orientation) {
        // Direction is an enum, so == compares values; when both already match, no other state is
        // looked up.
        if (state.getValue(NOSE) == orientation.nose() && state.getValue(UP) == orientation.up()) {
            return state;
        }
        return state.setValue(NOSE, orientation.nose()).setValue(UP, orientation.up());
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
        builder.add(NOSE, UP, STATUS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Mounted level with its nose the way the placing player looks; the screen can re-mount it.
        return withOrientation(defaultBlockState(), AttitudeOrientation.standard().withNose(context.getHorizontalDirection()));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // orientation() runs first, so a stored invalid pair is rotated from the standard
        // mounting, not from the pair itself.
        return withOrientation(state, orientation(state).rotated(rotation));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Same path as rotate: read, mirror as an AttitudeOrientation, write back through
        // withOrientation.
        return withOrientation(state, orientation(state).mirrored(mirror));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AttitudeReferenceUnitBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server samples attitude; clients get the light and the settings by block update.
        if (level.isClientSide || type != ModBlocks.ATTITUDE_REFERENCE_UNIT_ENTITY.get()) {
            // Null means no ticker: clients get none, and neither does any other block entity
            // type, which keeps the cast below valid.
            return null;
        }
        return (currentLevel, pos, blockState, blockEntity) -> AttitudeReferenceUnitBlockEntity.serverTick(currentLevel, pos, blockState, (AttitudeReferenceUnitBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof AttitudeReferenceUnitBlockEntity unit) {
            // Reached only on the server, with a ServerPlayer and a unit entity at pos; otherwise
            // the use opens nothing.
            AttitudeReferenceNetwork.open(serverPlayer, unit);
        }
        // SUCCESS on the client so the hand swings, CONSUME on the server; returned even when no
        // screen opened, so the interaction counts as handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

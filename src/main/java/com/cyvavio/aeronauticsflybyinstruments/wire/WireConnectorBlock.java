package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wire connector node. Its shape turns slim when the host block offers a
 * table-edge socket on the connector's face.
 */
public final class WireConnectorBlock extends WireNodeBlock {
    /** The connector's boxes, in pixels. */
    public static final int[][] PARTS = {
            {5, 11, 0, 1},
            {6, 10, 1, 3},
            {7, 9, 3, 4}
    };

    public static final int[] STEM = {6, 10, -2, 1};

    public static final BooleanProperty SLIM = BooleanProperty.create("slim");

    /** The boxes used when the connector is slim; the outermost part is shared with {@link #PARTS}. */
    private static final int[][] SLIM_PARTS = {
            {6, 10, 0, 3},
            PARTS[2]
    };

    /**
     * Each facing gets its own slim shape, looked up by FACING in baseShape.
     */
    private final Map<Direction, VoxelShape> slimShapes = shapes(SLIM_PARTS);

    public WireConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties, PARTS);
        // Connectors start full-size; SLIM is set only once withHost has looked at the host.
        registerDefaultState(defaultBlockState().setValue(SLIM, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This keeps the parent's properties, including FACING, which the slim lookup reads.
        super.createBlockStateDefinition(builder);
        builder.add(SLIM);
    }

    @Override
    protected VoxelShape baseShape(BlockState state) {
        // The slim map must hold every direction FACING can take, or this returns null.
        if (state.getValue(SLIM)) {
            return this.slimShapes.get(state.getValue(FACING));
        }
        return super.baseShape(state);
    }

    /** Slim only when the host has a table-edge socket on this connector's face. */
    @Override
    protected BlockState withHost(BlockState state, BlockGetter level, BlockPos pos) {
        // SLIM reflects the host only as it was when this ran.
        BlockState host = level.getBlockState(host(state, pos));
        Direction normal = state.getValue(FACING);
        return state.setValue(
                SLIM,
                tableEdgeSocket(host, normal) != null);
    }
}

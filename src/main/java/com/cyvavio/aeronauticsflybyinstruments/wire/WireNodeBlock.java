/*
 * Shared block behaviour for wire nodes: placement on a clicked face, survival tied to the block
 * behind that face, waterlogging, rotation, and cleanup of stored routes on removal. A shape for
 * each of the six facings is built once from the constructor's box rows, and connectors have that
 * shape shifted by a socket offset read from their host. Placement and host updates run canSurvive
 * first and then the withHost hook, so subclasses can keep host-dependent state current. Breaking
 * hands the node's routes to WireMaintenance, and onRemove reports them again whenever the
 * position turns into a different block.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.cyvavio.aeronauticsflybyinstruments.block.AvionicsWrenchable;
import com.cyvavio.aeronauticsflybyinstruments.block.CableSocketProvider;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A node that wires are strung through.
 *
 * <p>Two kinds share the entity: a <em>connector</em> ends a wire, a <em>support</em> holds it
 * somewhere along the way. The block's {@link #host(BlockState, BlockPos) host} is derived from
 * its facing: the block behind the face it was placed on.
 */
public abstract class WireNodeBlock extends Block implements EntityBlock, SimpleWaterloggedBlock, AvionicsWrenchable {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Filled once in the constructor with one entry per Direction, so baseShape's lookup by FACING
     * never misses.
     */
    private final Map<Direction, VoxelShape> shapes;

    /**
     * @param boxes one row per part: {@code min, max, low, high}, as taken by
     *              {@link #box(Direction, double, double, double, double)}
     */
    protected WireNodeBlock(Properties properties, int[]... boxes) {
        super(properties);
        // Nodes start facing UP and dry; both properties are registered in
        // createBlockStateDefinition.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(WATERLOGGED, false));
        this.shapes = shapes(boxes);
    }

    /**
     * For each facing, unions the box of every row turned to that facing and then optimizes the
     * result; with no rows, every facing maps to an empty shape. Each row must have at least four
     * values, and only the first four are read.
     */
    static Map<Direction, VoxelShape> shapes(int[]... boxes) {
        Map<Direction, VoxelShape> result = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.values()) {
            VoxelShape shape = Shapes.empty();
            for (int[] box : boxes)
                shape = Shapes.or(shape, box(facing, box[0], box[1], box[2], box[3]));
            result.put(facing, shape.optimize());
        }
        return result;
    }

    /** A 16ths-of-a-block box spanning {@code min/max} across the facing axis and {@code low/high} along it. */
    static VoxelShape box(Direction facing, double min, double max, double low, double high) {
        // low/high are measured from the host side: UP with min 6, max 10, low 0, high 4 gives
        // box(6, 0, 6, 10, 4, 10), resting on the block below, while DOWN turns that into y
        // 12..16, hanging from the block above.
        return switch (facing) {
            case UP -> box(min, low, min, max, high, max);
            case DOWN -> box(min, 16 - high, min, max, 16 - low, max);
            case NORTH -> box(min, min, 16 - high, max, max, 16 - low);
            case SOUTH -> box(min, min, low, max, max, high);
            case WEST -> box(16 - high, min, min, 16 - low, max, max);
            case EAST -> box(low, min, min, high, max, max);
        };
    }

    /** The block a node sits on, behind its facing. */
    public static BlockPos host(BlockState state, BlockPos pos) {
        // FACING is the clicked face, so a node placed on top of a block (facing UP) has
        // pos.below() as its host.
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /** How far a connector is shifted onto its host's socket, or zero when there is none. */
    public static Vec3 socketOffset(BlockGetter level, BlockPos pos, BlockState state) {
        // Only connectors are shifted; supports always return the Vec3.ZERO constant. A host that
        // is neither a socket provider nor a suitable table edge also yields ZERO.
        if (!(state.getBlock() instanceof WireConnectorBlock))
            return Vec3.ZERO;
        Direction face = state.getValue(FACING);
        BlockState host = level.getBlockState(host(state, pos));

        Vec3 local;
        if (host.getBlock() instanceof CableSocketProvider provider)
            local = provider.cableSocket(host, face);
        else
            local = tableEdgeSocket(host, face);

        return local == null ? Vec3.ZERO : WireAttachPoints.socketOffset(face, local);
    }

    @Nullable
    static Vec3 tableEdgeSocket(BlockState host, Direction face) {
        // Yields a socket only when the host is a modular table base facing along a different axis
        // than the node's face.
        if (!(host.getBlock() instanceof ModularTableBaseBlock))
            return null;
        Direction table = host.getValue(ModularTableBaseBlock.FACING);
        if (table.getAxis() == face.getAxis())
            return null;

        // The socket sits on the table's edge, at its depth along the table's facing axis.
        double half = 0.125;
        // Example: a table facing EAST (positive X) gives depth 0.125, one facing WEST gives
        // 0.875; with the node facing UP the face centre is (0.5, 1.0, 0.5), so the X case returns
        // (0.125, 1.0, 0.5).
        double depth = table.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE
                ? half : 1 - half;
        Vec3 centre = new Vec3(0.5 + 0.5 * face.getStepX(), 0.5 + 0.5 * face.getStepY(), 0.5 + 0.5 * face.getStepZ());
        return switch (table.getAxis()) {
            case X -> new Vec3(depth, centre.y, centre.z);
            case Y -> new Vec3(centre.x, depth, centre.z);
            case Z -> new Vec3(centre.x, centre.y, depth);
        };
    }

    /** The shape for the node's facing, before any socket offset. */
    protected VoxelShape baseShape(BlockState state) {
        // Cached shape only; getShape applies the connector shift on top of it.
        return shapes.get(state.getValue(FACING));
    }

    /** Hook for subclasses to adjust the state to its host; unchanged by default. */
    protected BlockState withHost(BlockState state, BlockGetter level, BlockPos pos) {
        // Runs after the survival check, both on placement and when the host changes.
        return state;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Connectors are drawn shifted onto their host's socket.
        Vec3 socket = socketOffset(level, pos, state);
        // Identity check: each no-socket path in socketOffset returns this exact constant, so the
        // shape is returned unmoved.
        if (socket == Vec3.ZERO)
            return baseShape(state);
        return baseShape(state).move(socket.x, socket.y, socket.z);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Waterlogged only when the fluid type is Fluids.WATER, which is the source fluid, so
        // flowing water does not waterlog the node.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
        // Returning null cancels the placement, and withHost is never called for a host that
        // cannot hold the node.
        if (!state.canSurvive(context.getLevel(), context.getClickedPos()))
            return null;
        return withHost(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The host must be a non-air block with a collision shape, and not another wire node.
        BlockPos host = host(state, pos);
        BlockState hostState = level.getBlockState(host);
        // Nodes do not stack on other nodes.
        return !hostState.isAir()
                && !(hostState.getBlock() instanceof WireNodeBlock)
                && !hostState.getCollisionShape(level, host).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Keeps waterlogged nodes ticking the water so it can flow.
        if (state.getValue(WATERLOGGED))
            level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // Only a change on the host side can break the node or alter its host-derived state;
        // updates from other sides skip both.
        if (direction == state.getValue(FACING).getOpposite()) {
            if (!state.canSurvive(level, pos))
                return Blocks.AIR.defaultBlockState();
            // The host changed: re-derive any state that depends on it.
            state = withHost(state, level, pos);
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged node reports a still water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; WATERLOGGED is unaffected.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror applies to the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only on the server and only when the node's entity is present.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof WireNodeBlockEntity node) {
            if (node.isConnector()) {
                // Breaking a connector cuts every wire it holds.
                for (WireRoute route : List.copyOf(node.routes())) {
                    ItemStack cable = WireMaintenance.cutEverywhere(level, pos, route);
                    // Outside instant-build mode, one cable stack per cut route drops at the block
                    // centre.
                    if (!player.getAbilities().instabuild)
                        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, cable);
                }
            } else {
                // A support broken in creative drops no cable.
                if (player.isCreative())
                    WireMaintenance.suppressRefund(level, pos);
                WireMaintenance.nodeRemoved(level, pos, node.routes());
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when the new state is still this block, such as a rotation or waterlog change.
        // This also covers removals no player made, such as updateShape turning the node into air.
        if (!level.isClientSide && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WireNodeBlockEntity node)
            WireMaintenance.nodeRemoved(level, pos, node.routes());
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Connectors and supports share one entity type; isConnector on the entity tells them
        // apart by the block.
        return new WireNodeBlockEntity(pos, state);
    }
}

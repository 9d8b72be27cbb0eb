/*
 * A table block that mounts on the face of its supporting block, like a torch, and hosts a grid of
 * panel modules held by ModularTableBlockEntity. Placement stores the clicked face in FACING, and
 * canSurvive plus updateShape turn the block to air once that support is gone. Clicks are resolved
 * by TableInteraction.target to a placed module, which may be owned by a neighboring table, and on
 * the server are routed to input, mute, FMS, attitude-indicator or control-panel screens. A Create
 * wrench pulls single modules out, breaking drops every covering module, and the outline adds one
 * box per covering module.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelInputNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelNetwork;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelCoordinates;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;

import org.jetbrains.annotations.Nullable;

public final class ModularTableBaseBlock extends Block implements EntityBlock, AvionicsWrenchable {
    public static final MapCodec<ModularTableBaseBlock> CODEC = simpleCodec(ModularTableBaseBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Light level kept in the block state, range 0..15; the constructor and placement leave it at
     * 0.
     */
    public static final IntegerProperty LIGHT = IntegerProperty.create("light", 0, 15);

    private static final ResourceLocation CREATE_WRENCH_ID = ResourceLocation.fromNamespaceAndPath("create", "wrench");

    /**
     * Each shape is a 4-pixel slab lying against the supporting block, on the side opposite
     * FACING; for example NORTH spans z 12..16 because a north-facing table is held up from the
     * south.
     */
    private static final VoxelShape UP = box(0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D);
    private static final VoxelShape DOWN = box(0.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape NORTH = box(0.0D, 0.0D, 12.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape SOUTH = box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 4.0D);
    private static final VoxelShape WEST = box(12.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape EAST = box(0.0D, 0.0D, 0.0D, 4.0D, 16.0D, 16.0D);

    public ModularTableBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP).setValue(LIGHT, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never path through the table, whatever the computation type.
        return false;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reuses rotate with the rotation Mirror derives for the current facing, so
        // FACING stays the only property that changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIGHT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING: clicking the top of a block gives UP, so the support is
        // the block below.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Supported by the block it is attached to (like a torch): a sturdy face, or an avionics computer.
        Direction facing = state.getValue(FACING);
        // The face tested is the support's face pointing at this table; with FACING=UP it is the
        // top face of the block underneath.
        BlockPos support = support(state, pos);
        BlockState anchor = level.getBlockState(support);
        return anchor.is(ModBlocks.AVIONICS_COMPUTER.get()) || anchor.isFaceSturdy(level, support, facing);
    }

    /**
     * The block behind the table, one step against FACING.
     */
    public static BlockPos support(BlockState state, BlockPos pos) {
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /**
     * Matches only the exact id create:wrench; any other item fails, including a wrench registered
     * under a different id.
     */
    public static boolean isCreateWrench(ItemStack stack) {
        // Recognize Create's wrench by its registry id.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(CREATE_WRENCH_ID);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ModularTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks tables; the client and any other entity type get null.
        if (level.isClientSide || type != ModBlocks.MODULAR_TABLE_ENTITY.get()) {
            return null;
        }
        // The casts depend on the check above, which guarantees a server level and the table
        // entity type.
        return (currentLevel, pos, blockState, blockEntity) -> ModularTableBlockEntity.serverTick((ServerLevel) currentLevel, pos, blockState, (ModularTableBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ModularTableBlockEntity table)) {
            return InteractionResult.PASS;
        }

        // The hit face and point decide the tile and any module on it; claimsClick, given the
        // main-hand item, decides whether this method handles the click at all.
        TableInteraction.Target target = TableInteraction.target(table, hit.getDirection(), hit.getLocation());
        if (!TableInteraction.claimsClick(player.getMainHandItem(), target)) {
            return InteractionResult.PASS;
        }
        TablePanel.Placed hitModule = target.module();

        // Input modules always claim the click: shift opens the input settings for that module, a
        // plain click activates it on its owning table at its column and row.
        if (hitModule != null && PanelInputData.isInputType(hitModule.module().type())) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                if (player.isShiftKeyDown()) {
                    PanelInputNetwork.open(serverPlayer, table, TablePanel.of(table).toPanel(table, hitModule));
                } else {
                    hitModule.owner().activateInputModule(hitModule.module().column(), hitModule.module().row(), serverPlayer);
                }
            }
            // Success on both sides, so the client swings the hand while only the server acts.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // An active lamp or buzzer on the clicked tile takes precedence: a plain click mutes
        // the panel; shift+click still opens the control panel below.
        boolean alerting = hitModule != null
                && (ModularTableBlockEntity.isLampModule(hitModule.module()) || hitModule.module().type().equals("buzzer"))
                && hitModule.owner().isModuleActive(hitModule.module());

        // Shift without an alert drops the module, so the click is treated as an empty tile and
        // opens the whole control panel; during an alert the lamp or buzzer is kept, so
        // shift+click opens the panel for that module.
        Optional<TablePanel.Placed> module = Optional.ofNullable(player.isShiftKeyDown() && !alerting ? null : hitModule);
        Optional<PanelGrid.Module> panelModule = module.map(TablePanel.Placed::module);

        // Muting applies to the whole TablePanel, and the acknowledgement goes to the action bar
        // because of the true flag.
        if (alerting && !player.isShiftKeyDown()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                TablePanel.of(table).setMuted(true);
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.aeronautics_fly_by_instruments.panel.acknowledged"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Only the server opens the screen; the client falls through to the success result below.
        if (panelModule.isPresent() && panelModule.get().type().equals("fms") && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // From the placed panel so a ghost can edit the real assembly's FMS.
            ModularTableBlockEntity owner = module.get().owner();
            PanelGrid.Module fms = panelModule.get();
            FmsNetwork.open(serverPlayer, owner.getBlockPos(), fms.column(), fms.row(), owner);
        }

        // hasTable is true only when the clicked module is an attitude indicator, whose screen is
        // opened on the owning table.
        boolean hasTable = panelModule.filter(value -> value.type().equals("attitude_indicator")).isPresent();
        if (hasTable && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            ModularTableBlockEntity owner = module.get().owner();
            AttitudeIndicatorNetwork.open(serverPlayer, owner, panelModule.get().column(), panelModule.get().row());
        }

        // An empty tile opens the full control panel; a lamp/buzzer tile opens it for that module.
        boolean hasComponent = panelModule.isEmpty() || panelModule.filter(value ->
                value.type().equals("lamp") || value.type().equals("lamp_2x1") || value.type().equals("buzzer")).isPresent();
        // The control panel gets the module converted into panel form, or null for an empty tile.
        if (hasComponent && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PanelNetwork.open(serverPlayer, table, module.map(found -> TablePanel.of(table).toPanel(table, found)).orElse(null));
        }

        // Success when one of the three branches above matched; any other claimed module type
        // returns PASS.
        return panelModule.filter(value -> value.type().equals("fms")).isPresent() ||
                hasTable ||
                hasComponent
                ? InteractionResult.sidedSuccess(level.isClientSide)
                : InteractionResult.PASS;
    }

    static boolean isPanelModule(ItemStack stack) {
        return TableInteraction.isModule(stack);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // In the off hand a module item or wrench is consumed here with success and does nothing;
        // other items skip useWithoutItem so their own use runs.
        if (hand != InteractionHand.MAIN_HAND) {
            return !isPanelModule(stack) && !isCreateWrench(stack)
                    ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Without a table entity the click goes on to useWithoutItem, which also passes.
        if (!(level.getBlockEntity(pos) instanceof ModularTableBlockEntity table)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        TableInteraction.Target target = TableInteraction.target(table, hit.getDirection(), hit.getLocation());

        // A Create wrench takes the clicked module off and returns it to the player.
        if (isCreateWrench(stack)) {
            TablePanel.Placed placed = target.module();
            // A wrench on an empty tile still reports success, so the click ends here with nothing
            // changed.
            if (placed == null) {
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                // The stack comes from the owning table, which may be a neighbor when the module
                // spans several tables; an empty result hands the click on to useWithoutItem.
                ItemStack moduleStack = placed.owner().removeModuleStack(placed.module().column(), placed.module().row());
                if (moduleStack.isEmpty()) {
                    return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
                }
                PlayerMainInvWrapper inventory = new PlayerMainInvWrapper(player.getInventory());

                // insertItemStacked fills matching stacks first, then empty slots; anything left
                // over drops at the table.
                ItemStack remainder = ItemHandlerHelper.insertItemStacked(inventory, moduleStack, false);
                if (!remainder.isEmpty()) {
                    popResource(level, pos, remainder);
                }
                // Marking the inventory changed and broadcasting keeps the open menu in sync with
                // the inserted module.
                player.getInventory().setChanged();
                player.containerMenu.broadcastChanges();
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // An empty hand or an item the target claims continues to useWithoutItem; any other item
        // skips it so the item's own use runs.
        if (stack.isEmpty() || TableInteraction.claimsClick(stack, target)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Only Create's wrench in the main hand is accepted; everything else is denied.
        if (context.getHand() == InteractionHand.MAIN_HAND
                && context.getPlayer() != null
                && isCreateWrench(context.getPlayer().getMainHandItem())) {
            return AvionicsWrenchable.super.onSneakWrenched(state, context);
        }
        // Off-hand use, a missing player or any other item all fail.
        return InteractionResult.FAIL;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change on the support side is checked; when the support no longer holds the table
        // it becomes air, and onRemove then drops its modules.
        return direction == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /**
     * Maps a module type to its item; unknown types give EMPTY, which callers such as the wrench
     * branch check with isEmpty.
     */
    public static ItemStack itemStack(PanelGrid.Module module) {
        return switch (module.type()) {
            case "lamp" -> new ItemStack(ModBlocks.LAMP_MODULE.get());
            case "lamp_2x1" -> new ItemStack(ModBlocks.LAMP_MODULE_2X1.get());
            case "buzzer" -> new ItemStack(ModBlocks.BUZZER_MODULE.get());
            case "fms" -> new ItemStack(ModBlocks.FMS_MODULE.get());
            case "attitude_indicator" -> new ItemStack(ModBlocks.ATTITUDE_INDICATOR_MODULE.get());
            case "switch" -> new ItemStack(ModBlocks.SWITCH_MODULE.get());
            case "button" -> new ItemStack(ModBlocks.BUTTON_MODULE.get());
            case "dial" -> new ItemStack(ModBlocks.DIAL_MODULE.get());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change that keeps this block, such as a new LIGHT value, drops nothing; the
        // client never drops items.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getBlockEntity(pos) instanceof ModularTableBlockEntity table) {
            // Modules can span tables: modules owned by other tables that cover this one are removed
            // from their owner and dropped, then this table's own modules drop.
            for (TablePanel.Placed placed : TablePanel.covering(table)) {
                // This table's own modules are skipped here because drainModuleStacks below drops
                // them, which avoids dropping them twice.
                if (placed.owner() == table) {
                    continue;
                }
                ItemStack stack = placed.owner().removeModuleStack(placed.module().column(), placed.module().row());
                if (!stack.isEmpty()) {
                    popResource(level, pos, stack);
                }
            }
            for (ItemStack stack : table.drainModuleStacks()) {
                popResource(level, pos, stack);
            }
        }

        // super runs last, so the block entity is still readable during the drops above.
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        VoxelShape shape = switch (facing) {
            case UP -> UP;
            case DOWN -> DOWN;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
        };

        if (!(level.getBlockEntity(pos) instanceof ModularTableBlockEntity table)) {
            return shape;
        }

        for (TablePanel.Placed placed : TablePanel.covering(table)) {
            PanelGrid.Module module = placed.module();
            // The table is a 3-by-3 grid, so column/3 is the offset in blocks, inset 0.06 at each
            // edge and clamped to 0..1. A module at column -1 with width 2 gives x from 0 to
            // 0.273, keeping only the part above this table.
            double panelX = Math.max(0.0D, placed.column() / 3.0D + 0.06D);
            double panelZ = Math.max(0.0D, placed.row() / 3.0D + 0.06D);
            // Panel space runs from the base top at 0.25 up to moduleTop; fromPanel turns it into
            // block space for the facing, and the min/max below reorder any axes the turn flips.
            var minVec = PanelCoordinates.fromPanel(facing, new Vec3(panelX, 0.25D, panelZ));
            var maxVec = PanelCoordinates.fromPanel(facing, new Vec3(
                    Math.min(1.0D, (placed.column() + module.width()) / 3.0D - 0.06D),
                    PanelCoordinates.moduleTop(module.type(), facing),
                    Math.min(1.0D, (placed.row() + module.height()) / 3.0D - 0.06D)
            ));
            // Each module box is joined onto the base slab, so the outline and hit area follow the
            // modules.
            shape = Shapes.or(shape, Shapes.box(
                    Math.min(minVec.x, maxVec.x),
                    Math.min(minVec.y, maxVec.y),
                    Math.min(minVec.z, maxVec.z),
                    Math.max(minVec.x, maxVec.x),
                    Math.max(minVec.y, maxVec.y),
                    Math.max(minVec.z, maxVec.z)
            ));
        }

        return shape;
    }
}

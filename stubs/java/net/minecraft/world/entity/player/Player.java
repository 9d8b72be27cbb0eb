// Stand-in for Minecraft's Player (host class, not the real game): inventory, hands, abilities, messages and the game's interaction routing.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /**
     * Nothing shown ever sets gameMode, so isCreative is false here unless a subclass overrides
     * it. The game reads the player's current game mode instead.
     */
    private GameType gameMode = GameType.SURVIVAL;
    private final List<Component> actionBarMessages = new ArrayList<>();

    protected Player(Level level, String name, UUID uuid) {
        super(level, uuid);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    // ---------------------------------------------------------------- game mode

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    // ---------------------------------------------------------------- hands

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public float getEyeHeight() {
        // Only sneaking is looked at here. The game takes eye height from the pose, so swimming,
        // gliding and sleeping lower it too.
        return isShiftKeyDown() ? 1.27F : 1.62F;
    }

    /** Drops the stack in front of the player (recorded in Level.droppedItems()). */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return;
        // No item entity is spawned or returned here. The game's drop spawns one and returns it.
        level().addDrop(getEyePosition().subtract(0.0, 0.3, 0.0), stack);
    }

    // ---------------------------------------------------------------- messages

    /** Shows a message (action bar or chat); action bar messages are kept in actionBarMessages(). */
    public void displayClientMessage(Component message, boolean actionBar) {
        // Chat messages (actionBar false) are dropped, and nothing is sent or shown. The game's
        // server player sends both kinds to the client.
        if (actionBar) actionBarMessages.add(message);
    }

    public List<Component> actionBarMessages() {
        return List.copyOf(actionBarMessages);
    }

    // ---------------------------------------------------------------- interaction (as the game routes it)

    /**
     * Right click on a block: RightClickBlock on NeoForge.EVENT_BUS (cancel -> its cancellation result), the
     * item's onItemUseFirst, then BlockState.useItemOn (unless sneaking with an item in a hand), then for
     * PASS_TO_DEFAULT_BLOCK_INTERACTION in the main hand BlockState.useWithoutItem, and last the item's useOn
     * (a creative player keeps the stack's count).
     */
    public InteractionResult useItemOnBlock(BlockHitResult hit, InteractionHand hand) {
        // The game runs this routing in its game-mode classes rather than in Player, and it also
        // handles spectators, which this stub leaves out.
        Level level = level();
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(this, hand, hit);
        if (event.getUseItem() != TriState.FALSE) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !getMainHandItem().isEmpty() || !getOffhandItem().isEmpty();
        boolean bypass = getMainHandItem().getItem().doesSneakBypassUse(getMainHandItem(), level, pos, this)
                && getOffhandItem().getItem().doesSneakBypassUse(getOffhandItem(), level, pos, this);
        boolean suppressBlock = isSecondaryUseActive() && holding && !bypass;
        if (event.getUseBlock().isTrue() || (event.getUseBlock().isDefault() && !suppressBlock)) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult itemResult = state.useItemOn(getItemInHand(hand), level, this, hand, hit);
            if (itemResult.consumesAction()) return itemResult.result();
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = level.getBlockState(pos).useWithoutItem(level, this, hit);
                if (blockResult.consumesAction()) return blockResult;
            }
        }
        ItemStack held = getItemInHand(hand);
        if (!held.isEmpty() && event.getUseItem() != TriState.FALSE) {
            if (isCreative()) {
                int count = held.getCount();
                InteractionResult result = held.useOn(context);
                held.setCount(count);
                return result;
            }
            return held.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /** Right click in the air: Item.use; a returned different stack replaces the held one. */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResultHolder.pass(stack);
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level(), this, hand);
        ItemStack after = result.getObject();
        if (after != stack) setItemInHand(hand, after);
        else if (isCreative()) stack.setCount(count);
        return result;
    }

    /**
     * Breaks a block as a player: BlockEvent.BreakEvent (server; canceling keeps the block), playerWillDestroy,
     * the block turns to air (or its water), onRemove runs, and unless creative the block's drops are dropped.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !mayBuild()) return false;
        if (!level.isClientSide) {
            BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this));
            if (event.isCanceled()) return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, this);
        // Only a water source is kept here, while the game puts back whatever fluid the block
        // held.
        BlockState replacement = state.getFluidState().is(Fluids.WATER) && state.getFluidState().isSource()
                ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        boolean removed = level.setBlock(pos, replacement, level.isClientSide ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
        if (removed) block.destroy(level, pos, destroyed);
        if (removed && !isCreative() && !level.isClientSide) {
            // The held tool is not damaged, is not passed to the drops, and is not checked for
            // whether it can harvest the block, unlike in the game.
            Block.dropResources(destroyed, level, pos, blockEntity);
        }
        return removed;
    }

    /** A hit on the given face of the block, at the face's centre (for tests and scripted use). */
    public static BlockHitResult hitFace(BlockPos pos, net.minecraft.core.Direction face) {
        Vec3 centre = Vec3.atCenterOf(pos);
        Vec3 onFace = centre.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return new BlockHitResult(onFace, face, pos, false);
    }
}

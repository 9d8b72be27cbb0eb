/*
 * Lets a player lay a wire route between two connector nodes, keeping the route in progress as a
 * data component on the held stack. A first click on a free connector starts the route, and clicks
 * on other wire nodes add corners, each with a lane picked from that node's free lanes. A click on
 * another connector closes the route: finish checks every node again, builds one WireRoute with a
 * random id, gives each node a copy rebased to its own anchor, and charges wire by length.
 * Sneak-use removes the last point, and a route whose start connector has gone is dropped at the
 * next click.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;

import dev.ryanhcode.sable.Sable;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Place endpoints on connectors, right-click bodies to add lane-staggered corners, then finish. */
public final class AvionicsWireItem extends Item {
    /**
     * Prefix for the message translation keys; each use appends a suffix such as "started" or
     * "full".
     */
    private static final String MESSAGE = "message.aeronautics_fly_by_instruments.wire.";

    public AvionicsWireItem(Properties properties) {
        super(properties);
    }

    public static WireRouteInProgress route(ItemStack stack) {
        // Null when the stack holds no route in progress.
        return stack.get(ModBlocks.WIRE_ROUTE.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos position = context.getClickedPos();
        // Non-node blocks PASS so other interactions can run; on the client a node click just
        // reports SUCCESS, and all state changes happen on the server.
        if (!(level.getBlockState(position).getBlock() instanceof WireNodeBlock)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;

        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (player == null || !(level.getBlockEntity(position) instanceof WireNodeBlockEntity node)) {
            return InteractionResult.FAIL;
        }

        WireRouteInProgress current = route(stack);
        // A stale route whose start is unloaded or no longer a connector is removed and the click
        // is handled as a fresh start.
        if (current != null && !connectorAt(level, current.positions().getFirst())) {
            stack.remove(ModBlocks.WIRE_ROUTE.get());
            current = null;
        }

        if (current == null) {
            if (!node.isConnector()) return refuse(player, "start_at_connector");
            if (node.isFull()) return refuse(player, "full");
            stack.set(ModBlocks.WIRE_ROUTE.get(), WireRouteInProgress.start(position));
            tell(player, Component.translatable(MESSAGE + "started"));
            click(level, position, 1.2F);
            return InteractionResult.SUCCESS;
        }

        // Clicking the start connector again while it is the only point cancels the route instead
        // of appending it.
        if (position.equals(current.positions().getFirst()) && current.positions().size() == 1) {
            stack.remove(ModBlocks.WIRE_ROUTE.get());
            tell(player, Component.translatable(MESSAGE + "cancelled"));
            return InteractionResult.SUCCESS;
        }

        WireRules.Check check = WireRules.canAppend(
                current.positions(), position,
                ModConfig.WIRE_MAX_SPAN.get(), ModConfig.WIRE_MAX_POINTS.get());
        // The structure check runs only after the span and point-count rules pass, so rule
        // failures are reported first and a cross-structure click becomes OTHER_STRUCTURE.
        if (check == WireRules.Check.OK
                && !sameStructure(level, current.positions().getFirst(), position)) {
            check = WireRules.Check.OTHER_STRUCTURE;
        }
        if (check != WireRules.Check.OK) {
            return refuse(player, check, ModConfig.WIRE_MAX_SPAN.get());
        }
        if (node.isFull()) return refuse(player, "full");

        if (!node.isConnector()) {
            // A body node becomes a corner on the lane freeWire picks from its used lanes; the
            // message count is points after the start, e.g. start plus one corner shows 1.
            int lane = WireRules.freeLane(node.usedLanes());
            current = current.append(position, lane);
            stack.set(ModBlocks.WIRE_ROUTE.get(), current);
            tell(player, Component.translatable(MESSAGE + "point_added",
                    current.positions().size() - 1, meters(WireRoute.length(current.positions()))));
            click(level, position, 1.0F);
            return InteractionResult.SUCCESS;
        }
        // Any other connector ends the route, appended with lane 0.
        return finish(level, player, stack, current.append(position, 0));
    }

    /** Wire is spent only after every node on the route has been revalidated. */
    private InteractionResult finish(
            Level level,
            Player player,
            ItemStack stack,
            WireRouteInProgress current
    ) {
        List<BlockPos> positions = current.positions();
        double length = WireRoute.length(positions);
        int cost = WireRules.cost(length, ModConfig.WIRE_BLOCKS_PER_ITEM.get());
        // Creative players skip both the wire count check here and the consumption later.
        if (!player.getAbilities().instabuild && countWire(player) < cost) {
            return refuse(player, Component.translatable(MESSAGE + "not_enough", cost));
        }

        // a removed endpoint/body node while routing cancels safely instead of placing a ghost.
        for (int i = 0; i < positions.size(); i++) {
            // Each position must still be a wire node, with connectors exactly at both ends and
            // body nodes between, none full, and each body node's chosen lane still free; any
            // failure drops the route and charges nothing.
            if (!(level.getBlockEntity(positions.get(i)) instanceof WireNodeBlockEntity node)
                    || node.isConnector() != (i == 0 || i == positions.size() - 1)
                    || node.isFull()
                    || (!node.isConnector() && node.usedLanes().contains(current.lanes().get(i)))) {
                stack.remove(ModBlocks.WIRE_ROUTE.get());
                return refuse(player, "changed");
            }
        }

        // One random id shared by every node's copy of the route.
        WireRoute route = WireRoute.of(UUID.randomUUID(), positions, current.lanes());
        for (int i = 0; i < positions.size(); i++) {
            // The loop above already confirmed each position holds a WireNodeBlockEntity, so this
            // cast and requireNonNull rely on that check.
            WireNodeBlockEntity node = Objects.requireNonNull(
                    (WireNodeBlockEntity) level.getBlockEntity(positions.get(i)));
            // anchors are index-aligned with positions, so each node stores the route expressed
            // relative to its own offset.
            node.addRoute(route.rebasedTo(route.anchors().get(i).offset()));
        }

        stack.remove(ModBlocks.WIRE_ROUTE.get());
        // Wire is taken only after every node has the route and the component is cleared.
        if (!player.getAbilities().instabuild) consumeWire(player, stack, cost);
        level.playSound(null, positions.getLast(), SoundEvents.CHAIN_PLACE,
                SoundSource.BLOCKS, 0.8F, 1.1F);
        tell(player, Component.translatable(MESSAGE + "finished", meters(length), cost));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        WireRouteInProgress current = route(stack);
        // Only sneak-use with a route in progress undoes; otherwise the use passes through to
        // normal handling.
        if (current != null && player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                WireRouteInProgress smaller = current.undo();
                // undo returns null once only the start point is left, and that cancels the whole
                // route.
                if (smaller == null) {
                    stack.remove(ModBlocks.WIRE_ROUTE.get());
                    tell(player, Component.translatable(MESSAGE + "cancelled"));
                } else {
                    stack.set(ModBlocks.WIRE_ROUTE.get(), smaller);
                    tell(player, Component.translatable(MESSAGE + "undone",
                            smaller.positions().size() - 1));
                }
            }
            // SUCCESS on the client and CONSUME on the server, so the hand swing shows on both
            // sides.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        WireRouteInProgress route = route(stack);
        if (route != null) {
            tooltip.add(Component.translatable(
                            MESSAGE + "routing", route.positions().size() - 1,
                            meters(WireRoute.length(route.positions())))
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("item.aeronautics_fly_by_instruments.avionics_wire.hint")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Both positions must lie in the same containing sub-level, or both outside any. */
    public static boolean sameStructure(Level level, BlockPos a, BlockPos b) {
        // Compares the containing sub-levels by identity; two positions both outside any sub-level
        // compare as null == null and count as the same structure.
        return Sable.HELPER.getContaining(level, a) == Sable.HELPER.getContaining(level, b);
    }

    public static String meters(double blocks) {
        // One decimal with a '.' separator on any locale, e.g. 12.345 blocks becomes "12.3".
        return String.format(Locale.ROOT, "%.1f", blocks);
    }

    private static boolean connectorAt(Level level, BlockPos position) {
        // An unloaded start position counts as no connector, so the stored route is dropped.
        return level.isLoaded(position)
                && level.getBlockState(position).getBlock() instanceof WireConnectorBlock;
    }

    // counts wire across the main inventory and the offhand.
    private static int countWire(Player player) {
        int count = 0;
        // Counts the main inventory and the offhand; armor slots are not searched.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof AvionicsWireItem) count += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof AvionicsWireItem) count += stack.getCount();
        }
        return count;
    }

    private static void consumeWire(Player player, ItemStack held, int count) {
        // Takes from the held stack first, then from other wire stacks, skipping the held one by
        // identity; e.g. cost 5 with 3 in hand takes 3 there and 2 from the next stack.
        int remaining = count;
        int taken = Math.min(remaining, held.getCount());
        held.shrink(taken);
        remaining -= taken;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == held || !(stack.getItem() instanceof AvionicsWireItem)) continue;
            taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        inventory.setChanged();
    }

    private static void click(Level level, BlockPos position, float pitch) {
        level.playSound(null, position, SoundEvents.CHAIN_STEP, SoundSource.BLOCKS, 0.7F, pitch);
    }

    private static void tell(Player player, Component message) {
        // true puts the message in the action bar rather than chat.
        player.displayClientMessage(message, true);
    }

    private static InteractionResult refuse(Player player, String key) {
        return refuse(player, Component.translatable(MESSAGE + key));
    }

    private static InteractionResult refuse(Player player, WireRules.Check check, int maxSpan) {
        return refuse(player, Component.translatable(check.translationKey(), maxSpan));
    }

    private static InteractionResult refuse(Player player, Component message) {
        // Styles a copy, so the caller's component is left unchanged.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.RED), true);
        return InteractionResult.FAIL;
    }
}

/*
 * Tests wiring by playing a player against a fresh host world: connector and support nodes are
 * sneak-placed on top of host blocks, then clicks with the wire item on those nodes build a route
 * that is stored on every node it passes. The tests check what placement accepts, what a route
 * costs, and that undo and refusals leave items and nodes unchanged. They also check that breaking
 * a node or sending a cut payload removes the route and gives the items back, and that the wiring
 * view asks the server for the status of each connector. The helpers must run in order: place
 * hosts and nodes, then string, then read nodes through node().
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkStatus;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.network.CutWirePayload;
import com.cyvavio.aeronauticsflybyinstruments.network.WiringStatusPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.WiringStatusRequestPayload;
import example.ExampleHost;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Wire connectors and supports placed on hosts, wires strung, cut and queried. */
class WireTest {
    /**
     * Nodes sit one block above these hosts. S is 10 blocks east of A and B is 20 blocks east, so
     * a wire from A through S to B covers 20 blocks.
     */
    private static final BlockPos A = new BlockPos(300, 64, 300);
    private static final BlockPos S = A.east(10);
    private static final BlockPos B = A.east(20);

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own host and no blocks, routes or drops carry over between tests.
     */
    private final ExampleHost host = new ExampleHost();

    private void place(BlockPos hostPos, Item item) {
        place(hostPos, Blocks.STONE, item);
    }

    private void place(BlockPos hostPos, Block hostBlock, Item item) {
        // Flag 3 is Minecraft's neighbour-update plus client-update flag, so the host block is set
        // as a normal placement would set it.
        host.level.setBlock(hostPos, hostBlock.defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.setShiftKeyDown(true); // devices open their screen on a plain click
        // The click is on the host's top face, so the node lands at hostPos.above(), which is
        // where node() looks for it.
        host.player.useItemOnBlock(Player.hitFace(hostPos, Direction.UP), InteractionHand.MAIN_HAND);
        // Sneak is released so that later clicks in the test are plain uses.
        host.player.setShiftKeyDown(false);
    }

    /** Places connector, support, connector on the hosts and strings a 20-block wire between them. */
    private UUID string(Block hostA, Block hostB) {
        place(A, hostA, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        place(S, ModBlocks.WIRE_SUPPORT_ITEM.get());
        place(B, hostB, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        // Ten items cover the 3 that this 20-block route costs, which leaves 7 in hand.
        ItemStack wire = new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 10);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, wire);
        // Clicks the three nodes in order. The first click starts the route on connector A, the
        // support extends it, and the click on connector B finishes it.
        for (BlockPos p : List.of(A.above(), S.above(), B.above()))
            host.player.useItemOnBlock(Player.hitFace(p, Direction.UP), InteractionHand.MAIN_HAND);
        // A fresh host has only this one route on A, so its first route is the one just strung.
        return node(A).routes().getFirst().id();
    }

    private WireNodeBlockEntity node(BlockPos hostPos) {
        // assertInstanceOf both checks and casts, so a missing node fails the test here rather
        // than with a null later.
        return assertInstanceOf(WireNodeBlockEntity.class, host.level.getBlockEntity(hostPos.above()));
    }

    private String lastKey() {
        List<Component> bar = host.player.actionBarMessages();
        // The cast assumes the newest action-bar message is translatable. An empty bar makes
        // getLast throw NoSuchElementException.
        return ((TranslatableContents) bar.getLast().getContents()).getKey();
    }

    private int wireCount() {
        // Sums every wire stack in the main inventory, so a refund that goes into a second stack
        // still counts.
        return host.player.getInventory().items.stream()
                .filter(s -> s.is(ModBlocks.AVIONICS_WIRE.get())).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void placeNodesOnHosts() {
        place(A, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        place(S, ModBlocks.WIRE_SUPPORT_ITEM.get());
        assertTrue(host.level.getBlockState(A.above()).is(ModBlocks.WIRE_CONNECTOR.get()));
        // Clicking the top face gives FACING UP.
        assertEquals(Direction.UP, host.level.getBlockState(A.above()).getValue(WireNodeBlock.FACING));
        assertTrue(node(A).isConnector());
        assertTrue(host.level.getBlockState(S.above()).is(ModBlocks.WIRE_SUPPORT.get()));
        // A node does not hang on another node, and a node loses its host with it.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.WIRE_SUPPORT_ITEM.get()));
        host.player.useItemOnBlock(Player.hitFace(A.above(), Direction.UP), InteractionHand.MAIN_HAND);
        assertTrue(host.level.getBlockState(A.above(2)).isAir());
        host.player.destroyBlock(S);
        assertTrue(host.level.getBlockState(S.above()).isAir());
    }

    @Test
    void stringWireSpendsItemsByLengthAndUndoes() {
        place(A, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        place(S, ModBlocks.WIRE_SUPPORT_ITEM.get());
        place(B, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        ItemStack wire = new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 10);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, wire);
        // A route has to begin on a connector. After A and S the route held on the item has two
        // points.
        host.player.useItemOnBlock(Player.hitFace(A.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(S.above(), Direction.UP), InteractionHand.MAIN_HAND);
        assertEquals(2, AvionicsWireItem.route(wire).positions().size());
        host.player.setShiftKeyDown(true);
        // A sneak use in the air rather than on a block removes the last point, leaving only A.
        host.player.useItem(InteractionHand.MAIN_HAND);
        host.player.setShiftKeyDown(false);
        assertEquals(List.of(A.above()), AvionicsWireItem.route(wire).positions());
        assertEquals("message.aeronautics_fly_by_instruments.wire.undone", lastKey());
        // The route is extended again from A through S and ends on connector B, which stores it
        // and clears it from the item.
        host.player.useItemOnBlock(Player.hitFace(S.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(B.above(), Direction.UP), InteractionHand.MAIN_HAND);

        assertNull(AvionicsWireItem.route(wire));
        assertEquals("message.aeronautics_fly_by_instruments.wire.finished", lastKey());
        assertEquals(7, wire.getCount()); // 20 blocks at 8 per item costs 3
        UUID id = node(A).routes().getFirst().id();
        // The same route id is stored on the support as well as on both connectors.
        for (BlockPos p : List.of(A, S, B)) assertTrue(node(p).hasRoute(id));
        // farEnds skips the support in between and gives only the connector at the other end.
        assertEquals(List.of(B.above()), node(A).farEnds());
    }

    @Test
    void refusalsAreShownAndSpendNothing() {
        place(A, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        place(S, ModBlocks.WIRE_SUPPORT_ITEM.get());
        place(B, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        ItemStack wire = new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, wire);
        // Starting on a support is refused and leaves the item without a route.
        host.player.useItemOnBlock(Player.hitFace(S.above(), Direction.UP), InteractionHand.MAIN_HAND);
        assertEquals("message.aeronautics_fly_by_instruments.wire.start_at_connector", lastKey());
        assertNull(AvionicsWireItem.route(wire));
        // Straight from A to B is 20 blocks: within the span, but 2 items are too few.
        host.player.useItemOnBlock(Player.hitFace(A.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(B.above(), Direction.UP), InteractionHand.MAIN_HAND);
        assertEquals("message.aeronautics_fly_by_instruments.wire.not_enough", lastKey());
        // The refusal keeps both items and writes no route to either connector.
        assertEquals(2, wire.getCount());
        assertTrue(node(A).routes().isEmpty());
        assertTrue(node(B).routes().isEmpty());
    }

    @Test
    void breakingConnectorOrSupportCutsTheWire() {
        UUID first = string(Blocks.STONE, Blocks.STONE);
        host.player.destroyBlock(S.above());
        // The checks come after two ticks, so this test does not require the break to reach A and
        // B in the same tick.
        host.tick(2);
        assertTrue(node(A).routes().isEmpty());
        assertTrue(node(B).routes().isEmpty());
        // The 3 items spent on the 20-block wire drop as a single stack of 3.
        assertTrue(host.level.droppedItems().stream().anyMatch(s -> s.is(ModBlocks.AVIONICS_WIRE.get()) && s.getCount() == 3));

        // Drops are cleared so that the check at the end only sees the drop from the second cut.
        host.level.clearDrops();
        host.player.getInventory().add(new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 3));
        // Eight items pay for the direct 20-block wire from A to B, which costs 3.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 8));
        host.player.useItemOnBlock(Player.hitFace(A.above(), Direction.UP), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(B.above(), Direction.UP), InteractionHand.MAIN_HAND);
        // The new route gets a fresh id and does not take over the one that was cut.
        assertTrue(node(B).routes().stream().noneMatch(r -> r.id().equals(first)));
        assertEquals(1, node(B).routes().size());
        host.player.destroyBlock(A.above());
        // No tick passes here, so breaking a connector removes the route from the far connector at
        // once.
        assertTrue(node(B).routes().isEmpty());
        assertTrue(host.level.droppedItems().stream().anyMatch(s -> s.is(ModBlocks.AVIONICS_WIRE.get()) && s.getCount() == 3));
    }

    @Test
    void cutWirePayloadRefundsOnlyWithinReach() {
        UUID id = string(Blocks.STONE, Blocks.STONE);
        int before = wireCount();
        // The player stands 40 blocks above A, and the cut sent from there is ignored, so the
        // route is still on S.
        host.player.setPos(A.getX() + 0.5, A.getY() + 40, A.getZ() + 0.5);
        PacketDistributor.sendToServer(new CutWirePayload(A.above(), id));
        assertTrue(node(S).hasRoute(id));
        // Standing 2 blocks above the support, about 10 blocks from connector A, the same cut is
        // accepted.
        host.player.setPos(S.getX() + 0.5, S.getY() + 2, S.getZ() + 0.5);
        PacketDistributor.sendToServer(new CutWirePayload(A.above(), id));
        for (BlockPos p : List.of(A, S, B)) assertTrue(node(p).routes().isEmpty());
        // The 3 items of the wire go into the inventory rather than dropping.
        assertEquals(before + 3, wireCount());
    }

    @Test
    void wiringViewAsksTheStatusOfConnectors() {
        string(ModBlocks.NETWORK_BRIDGE.get(), ModBlocks.AVIONICS_COMPUTER.get());
        // Both the server player and the client player are moved, because the view is toggled on
        // the client while the server answers the request.
        host.player.setPos(S.getX() + 0.5, S.getY() + 2, S.getZ() + 0.5);
        host.localPlayer.setPos(S.getX() + 0.5, S.getY() + 2, S.getZ() + 0.5);
        // The log is cleared so that findFirst below only sees packets caused by this key press.
        PacketDistributor.clearLog();
        Minecraft.getInstance().tapKey(GLFW.GLFW_KEY_V);
        // One tick lets the client send its request after the key tap.
        host.tick(1);
        WiringStatusRequestPayload request = PacketDistributor.sentLog().stream()
                .filter(WiringStatusRequestPayload.class::isInstance).map(WiringStatusRequestPayload.class::cast)
                .findFirst().orElseThrow();
        // The request lists only the two connectors and leaves out the support.
        assertEquals(2, request.connectors().size());
        WiringStatusPayload answer = PacketDistributor.sentLog().stream()
                .filter(WiringStatusPayload.class::isInstance).map(WiringStatusPayload.class::cast)
                .findFirst().orElseThrow();
        assertEquals(List.of(new WiringStatusPayload.Entry(A.above(), NetworkStatus.CONNECTED.ordinal(), 2),
                new WiringStatusPayload.Entry(B.above(), NetworkStatus.CONNECTED.ordinal(), 2)),
                answer.entries().stream().sorted(java.util.Comparator.comparing(e -> e.connector().getX())).toList());
        // Positions that hold no connector get no entry.
        PacketDistributor.clearLog();
        // S.above() holds a support and A is the stone host itself, so neither position holds a
        // connector.
        PacketDistributor.sendToServer(new WiringStatusRequestPayload(List.of(S.above(), A)));
        // The answer is the last packet logged after the request.
        assertEquals(List.of(), ((WiringStatusPayload) PacketDistributor.sentLog().getLast()).entries());
        Minecraft.getInstance().tapKey(GLFW.GLFW_KEY_V); // view off again
        host.tick(1);
    }
}

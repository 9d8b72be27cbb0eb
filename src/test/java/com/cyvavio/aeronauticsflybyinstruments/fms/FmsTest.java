/*
 * Drives the FMS module with the same packets a client would send. fmsTable builds a table on a
 * support block and installs an FMS module on it. open clicks the module and returns the newest
 * FmsScreenPayload from the PacketDistributor log. act sends an FmsActionPayload that echoes that
 * screen's position, cell, navigator slot and interaction token, then returns the next screen.
 * Each call is fed the previous screen, because the token and the waypoint ids come from it. The
 * tests then read the module data on the block entity, the signals at a network bridge, and a
 * navigation table holding the navigator.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.FmsScreen;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import dan200.computercraft.api.test.StandInComputer;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.index.SimBlocks;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** FMS waypoints from the FMS screen, its network signals, and the navigator. */
class FmsTest {
    /**
     * Support block for the first table; the table itself sits one block above.
     */
    private static final BlockPos BASE = new BlockPos(500, 64, 500);

    /**
     * JUnit creates a new test-class instance per test, so each test gets its own host and world.
     */
    private final ExampleHost host = new ExampleHost();

    private void use(BlockPos pos, Direction face, Item item) {
        // A null item means an empty hand.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        host.player.useItemOnBlock(Player.hitFace(pos, face), InteractionHand.MAIN_HAND);
    }

    /** A table on top of {@code support} with an FMS module on its left two columns. */
    private ModularTableBlockEntity fmsTable(BlockPos support, Block supportBlock) {
        host.level.setBlock(support, supportBlock.defaultBlockState(), 3);
        // Stands the player above and south of the support, at x + 0.5, y + 2, z + 3.5, before
        // placing.
        host.player.setPos(support.getX() + 0.5, support.getY() + 2, support.getZ() + 3.5);
        host.player.setShiftKeyDown(true);
        use(support, Direction.UP, ModBlocks.MODULAR_TABLE_BASE_ITEM.get());
        // The sneak flag is set only while the base is placed and is cleared before the module
        // goes in.
        host.player.setShiftKeyDown(false);
        BlockPos table = support.above();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.FMS_MODULE.get()));
        // The hit point (0.2, 0.25, 0.2) inside the table block picks where the module is
        // installed; fmsAt(0, 0) reads it back later.
        host.player.useItemOnBlock(hit(table, 0.2, 0.25, 0.2), InteractionHand.MAIN_HAND);
        return assertInstanceOf(ModularTableBlockEntity.class, host.level.getBlockEntity(table));
    }

    /**
     * Builds a top-face hit at an offset from the block's lower corner, so x and z between 0 and 1
     * choose a spot on the table surface.
     */
    private static BlockHitResult hit(BlockPos pos, double x, double y, double z) {
        return new BlockHitResult(Vec3.atLowerCornerOf(pos).add(x, y, z), Direction.UP, pos, false);
    }

    /** Clicks the FMS module with an empty hand and returns the screen payload the server sent. */
    private FmsScreenPayload open(ModularTableBlockEntity table) {
        // Clearing the log first means lastScreen can only return a payload sent in reply to this
        // click.
        PacketDistributor.clearLog();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player.useItemOnBlock(hit(table.getBlockPos(), 0.3, 0.4, 0.5), InteractionHand.MAIN_HAND);
        return lastScreen();
    }

    private static FmsScreenPayload lastScreen() {
        // reduce((a, b) -> b) keeps the last match, so the newest screen wins; orElseThrow fails
        // the test when no screen payload was sent.
        return PacketDistributor.sentLog().stream().filter(FmsScreenPayload.class::isInstance)
                .map(FmsScreenPayload.class::cast).reduce((a, b) -> b).orElseThrow();
    }

    /**
     * y is always sent as 70. The log is not cleared here, so if the server sends no new screen,
     * the previous one is returned again.
     */
    private static FmsScreenPayload act(FmsScreenPayload screen, String action, String id, String name,
                                        double x, double z, boolean confirm) {
        PacketDistributor.sendToServer(new FmsActionPayload(screen.position(), screen.column(), screen.row(), action,
                id, name, x, 70, z, screen.navigatorDisplaySlot(), confirm, screen.interactionToken()));
        return lastScreen();
    }

    /**
     * Looks up a waypoint's UUID string by exact name and throws if the name is absent.
     */
    private static String idOf(FmsScreenPayload screen, String name) {
        return screen.data().waypoints().stream().filter(w -> w.name().equals(name)).findFirst().orElseThrow()
                .id().toString();
    }

    @Test
    void waypointsFromTheFmsScreen() {
        ModularTableBlockEntity table = fmsTable(BASE, Blocks.STONE);
        FmsScreenPayload screen = open(table);
        assertInstanceOf(FmsScreen.class, Minecraft.getInstance().screen);
        screen = act(screen, "create", "", "HOME", 600, 500, false);
        screen = act(screen, "create", "", "FIELD", 900, 100, false);
        // The update renames FIELD to AIRFIELD and moves it from (900, 100) to (800, 200); the
        // asserts below expect the new name and x.
        screen = act(screen, "update", idOf(screen, "FIELD"), "AIRFIELD", 800, 200, false);
        screen = act(screen, "select", idOf(screen, "HOME"), "", 0, 0, false);
        screen = act(screen, "bearing_airship", "", "", 0, 0, false);
        // The stored model must list HOME then AIRFIELD in creation order, keep AIRFIELD's x of
        // 800, record the overworld dimension, keep HOME selected and have relative bearing on.
        FmsModuleData data = table.fmsAt(0, 0).orElseThrow().data();
        assertEquals(List.of("HOME", "AIRFIELD"), data.waypoints().stream().map(FmsWaypoint::name).toList());
        assertEquals(800, data.waypoints().get(1).x());
        assertEquals("minecraft:overworld", data.waypoints().get(1).dimension());
        assertEquals("HOME", data.selectedWaypoint().orElseThrow().name());
        assertTrue(data.relativeBearing());
        // The screen returned by the last action must report the same selection as the block
        // entity.
        assertEquals(data.selectedWaypointId(), screen.data().selectedWaypointId());

        screen = act(screen, "clear_target", "", "", 0, 0, false);
        assertTrue(table.fmsAt(0, 0).orElseThrow().data().selectedWaypoint().isEmpty());
        act(screen, "delete", idOf(screen, "HOME"), "", 0, 0, false);
        assertEquals(List.of("AIRFIELD"), table.fmsAt(0, 0).orElseThrow().data().waypoints().stream()
                .map(FmsWaypoint::name).toList());
    }

    @Test
    void invalidWaypointIsRefusedWithAMessage() {
        ModularTableBlockEntity table = fmsTable(BASE, Blocks.STONE);
        FmsScreenPayload screen = open(table);
        // A blank name and an x of 40,000,000 are both refused; two invalid_waypoint messages and
        // an empty list show that neither was stored.
        act(screen, "create", "", " ", 600, 500, false);
        act(screen, "create", "", "FAR", 40_000_000, 500, false);
        assertTrue(table.fmsAt(0, 0).orElseThrow().data().waypoints().isEmpty());
        assertEquals(2, host.player.actionBarMessages().stream()
                .filter(m -> ((TranslatableContents) m.getContents()).getKey()
                        .equals("message.aeronautics_fly_by_instruments.fms.invalid_waypoint")).count());
        // A request carrying a stale token is dropped.
        PacketDistributor.sendToServer(new FmsActionPayload(screen.position(), 0, 0, "create", "", "HOME",
                600, 70, 500, -1, false, java.util.UUID.randomUUID()));
        assertTrue(table.fmsAt(0, 0).orElseThrow().data().waypoints().isEmpty());
    }

    @Test
    void fmsSignalsReachTheNetworkBridge() throws Exception {
        // The table is built on top of the avionics computer, which is then wired to a network
        // bridge four blocks south.
        BlockPos computer = BASE;
        ModularTableBlockEntity table = fmsTable(computer, ModBlocks.AVIONICS_COMPUTER.get());
        BlockPos bridge = BASE.south(4);
        host.level.setBlock(bridge, ModBlocks.NETWORK_BRIDGE.get().defaultBlockState(), 3);
        // Connectors are placed while sneaking on the facing sides of the computer and the bridge,
        // then one avionics wire item is used on each connector to join them.
        host.player.setShiftKeyDown(true);
        use(computer, Direction.SOUTH, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        use(bridge, Direction.NORTH, ModBlocks.WIRE_CONNECTOR_ITEM.get());
        host.player.setShiftKeyDown(false);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.AVIONICS_WIRE.get(), 4));
        host.player.useItemOnBlock(Player.hitFace(computer.south(), Direction.SOUTH), InteractionHand.MAIN_HAND);
        host.player.useItemOnBlock(Player.hitFace(bridge.north(), Direction.NORTH), InteractionHand.MAIN_HAND);

        FmsScreenPayload screen = open(table);
        screen = act(screen, "create", "", "HOME", 539.5, 552.5, false);
        act(screen, "select", idOf(screen, "HOME"), "", 0, 0, false);
        host.tick(2);
        StandInComputer lua = new StandInComputer();
        lua.attach(host.level, bridge, Direction.UP);
        Object result = lua.call("getSignals")[0];
        // getSignals may come back as a Lua-style table keyed by index or as a list; both are
        // flattened to a list of signal maps.
        List<?> signals = result instanceof Map<?, ?> luaTable ? List.copyOf(luaTable.values()) : (List<?>) result;
        Map<?, ?> selected = find(signals, FmsSignalSnapshot.WAYPOINT_SELECTED);
        // The table sits at BASE.above(), so its centre is (500.5, 500.5); the waypoint at (539.5,
        // 552.5) is offset by (39, 52), and sqrt(39² + 52²) = 65.
        Map<?, ?> distance = find(signals, FmsSignalSnapshot.DISTANCE_TO_WAYPOINT);
        assertEquals(true, selected.get("value"));
        assertEquals(65.0, ((Number) distance.get("value")).doubleValue(), 1e-6); // 39 east, 52 south of the table centre
    }

    /**
     * Returns the first signal map whose name entry equals name and throws if none matches.
     */
    private static Map<?, ?> find(List<?> signals, String name) {
        return signals.stream().map(Map.class::cast).filter(s -> name.equals(s.get("name"))).findFirst().orElseThrow();
    }

    @Test
    void navigatorBindsAndSteersTheNavigationTable() {
        ModularTableBlockEntity first = fmsTable(BASE, Blocks.STONE);
        ModularTableBlockEntity second = fmsTable(BASE.east(3), Blocks.STONE);
        ItemStack navigator = new ItemStack(ModBlocks.FMS_NAVIGATOR.get());
        // The navigator stack goes into inventory slot 2; binding writes the FMS id onto this same
        // stack, as boundFmsId reads it back.
        host.player.getInventory().setItem(2, navigator);
        act(open(first), "bind_navigator", "", "", 0, 0, false);
        assertEquals(first.fmsAt(0, 0).orElseThrow().data().id(), FmsNavigatorItem.boundFmsId(navigator));

        FmsScreenPayload screen = open(second);
        screen = act(screen, "create", "", "HOME", 600, 500, false);
        screen = act(screen, "select", idOf(screen, "HOME"), "", 0, 0, false);
        // Binding to another FMS asks for confirmation first.
        act(screen, "bind_navigator", "", "", 0, 0, false);
        assertEquals("message.aeronautics_fly_by_instruments.fms.confirm_rebind",
                ((TranslatableContents) host.player.actionBarMessages().getLast().getContents()).getKey());
        assertEquals(first.fmsAt(0, 0).orElseThrow().data().id(), FmsNavigatorItem.boundFmsId(navigator));
        // Repeating the bind with confirm set to true performs the rebind, and the returned screen
        // carries the new bound id.
        screen = act(screen, "bind_navigator", "", "", 0, 0, true);
        assertEquals(second.fmsAt(0, 0).orElseThrow().data().id(), FmsNavigatorItem.boundFmsId(navigator));
        assertEquals(FmsNavigatorItem.boundFmsId(navigator).toString(), screen.navigatorBoundId());

        BlockPos navPos = BASE.north(6);
        // A navigation table holding the bound navigator takes the selected waypoint as its target
        // after one tick: (600, 70, 500), where 70 is the y that every act sends.
        host.level.setBlock(navPos, SimBlocks.NAVIGATION_TABLE.get().defaultBlockState(), 3);
        NavTableBlockEntity nav = assertInstanceOf(NavTableBlockEntity.class, host.level.getBlockEntity(navPos));
        nav.setHeldItem(navigator);
        host.tick(1);
        assertEquals(new Vec3(600, 70, 500), nav.currentTarget);
        // Clearing the FMS target clears the navigation table's target on the next tick.
        act(screen, "clear_target", "", "", 0, 0, false);
        host.tick(1);
        assertNull(nav.currentTarget);
    }
}

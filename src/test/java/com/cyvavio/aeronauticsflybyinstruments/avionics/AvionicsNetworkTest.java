/*
 * Drives the avionics network bridge through the Lua calls and event that a StandInComputer
 * attached to it sees. build lays a stone strip and puts the bridge between an avionics computer
 * three blocks east and a radar altimeter three blocks west. It docks a modular table on the
 * computer's east face, tops each device with a wire connector and wires the bridge to both. It
 * then attaches the computer and ticks so the network is found before any call. The first test
 * reads status, devices and signals, then breaks a connector and watches the change event; the
 * second lowers the server block cap so the same layout is refused.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import static com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerTest.place;
import static com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerTest.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

/** A4 the network bridge's Lua functions and event, A5 discovery over wires and docked tables. */
class AvionicsNetworkTest {
    static final BlockPos BRIDGE = new BlockPos(-3000, 70, 3000);
    /**
     * Device coordinates reported over Lua are relative to BRIDGE, so these offsets come back as x
     * = 3 and x = -3, and the table docked one further east of COMPUTER as x = 4.
     */
    static final BlockPos COMPUTER = BRIDGE.east(3), RADAR = BRIDGE.west(3);

    /** A bridge wired to an avionics computer (with a table docked on its east face) and to a radar altimeter. */
    static StandInComputer build(ExampleHost host) {
        // Stone from x - 4 to x + 4 one block below the bridge row carries everything placed here,
        // from RADAR at -3 to the table at +4; flag 3 both updates neighbours and sends the change
        // to clients.
        for (int x = -4; x <= 4; x++) host.level.setBlock(BRIDGE.offset(x, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(BRIDGE.getX() + 0.5, BRIDGE.getY(), BRIDGE.getZ() - 2.5);
        place(host, ModBlocks.NETWORK_BRIDGE_ITEM.get(), BRIDGE, Direction.UP);
        place(host, ModBlocks.AVIONICS_COMPUTER_ITEM.get(), COMPUTER, Direction.UP);
        place(host, ModBlocks.RADAR_ALTIMETER_ITEM.get(), RADAR, Direction.UP);
        // Sneaking makes the table and connector placements, and the wiring clicks, go onto the
        // devices instead of triggering the devices' own use; it is released before the Lua side
        // is attached.
        host.player.setShiftKeyDown(true);
        // Placed against the computer's east face, so the table counts as docked on the computer
        // and shows up as a modular_table device.
        place(host, ModBlocks.MODULAR_TABLE_BASE_ITEM.get(), COMPUTER.east(), Direction.EAST);
        for (BlockPos device : new BlockPos[] {BRIDGE, COMPUTER, RADAR}) place(host, ModBlocks.WIRE_CONNECTOR_ITEM.get(), device.above(), Direction.UP);
        wire(host, BRIDGE, COMPUTER);
        wire(host, BRIDGE, RADAR);
        host.player.setShiftKeyDown(false);
        StandInComputer lua = new StandInComputer();
        // The ten ticks after attaching give the bridge time to discover the network before the
        // first Lua call; the tests read every result from this attached computer.
        lua.attach(host.level, BRIDGE, null);
        host.tick(10);
        return lua;
    }

    static Map<?, ?> status(StandInComputer lua) throws LuaException {
        // Each Lua call returns an array of results; the status map is the first one.
        return (Map<?, ?>) lua.call("getNetworkStatus")[0];
    }

    @Test
    void bridgeReportsDevicesSignalsAndChanges() throws LuaException {
        ExampleHost host = new ExampleHost();
        StandInComputer lua = build(host);
        // Two wires join three endpoints, and the whole network fits under the default cap, so the
        // status reads complete and connected.
        assertEquals(Map.of("status", "connected", "connected", true, "complete", true, "endpointCount", 3, "wireCount", 2), status(lua));
        List<?> devices = (List<?>) lua.call("getConnectedDevices")[0];
        assertTrue(devices.contains(Map.of("type", "avionics_computer", "x", 3, "y", 0, "z", 0)));
        assertTrue(devices.contains(Map.of("type", "radar_altimeter", "x", -3, "y", 0, "z", 0)));
        assertTrue(devices.contains(Map.of("type", "modular_table", "x", 4, "y", 0, "z", 0)));
        List<?> signals = (List<?>) lua.call("getSignals")[0];
        assertTrue(signals.stream().map(Map.class::cast).anyMatch(signal -> "gpws.any".equals(signal.get("name"))
                && "avionics_computer".equals(signal.get("type"))));
        // Building and discovering the network before any change queues no change event, so the
        // event seen later comes only from the broken connector.
        assertTrue(lua.events("avionics_network_changed").isEmpty());

        // Breaking the radar's connector cuts its wire; one tick later the bridge fires the event
        // with its own name first and the new status map second, now with two endpoints.
        host.player.destroyBlock(RADAR.above());
        host.tick(1);
        StandInComputer.Event changed = lua.events("avionics_network_changed").getLast();
        assertEquals("avionics_network_bridge_0", changed.arg(0));
        assertEquals(2, ((Map<?, ?>) changed.arg(1)).get("endpointCount"));
        assertEquals(2, status(lua).get("endpointCount"));
    }

    @Test
    void networksLargerThanTheConfiguredCapAreRefused() throws LuaException {
        ExampleHost host = new ExampleHost();
        // The cap of 3 is loaded before build, and the layout holds more blocks than that, so the
        // bridge reports limit_exceeded and lists no devices or signals, not part of them.
        ExampleHost.load().loadConfigs(ModConfig.Type.SERVER, Map.of("maxAvionicsNetworkBlocks", 3));
        StandInComputer lua = build(host);
        assertEquals("limit_exceeded", status(lua).get("status"));
        assertEquals(List.of(), lua.call("getConnectedDevices")[0]);
        assertEquals(List.of(), lua.call("getSignals")[0]);
    }
}

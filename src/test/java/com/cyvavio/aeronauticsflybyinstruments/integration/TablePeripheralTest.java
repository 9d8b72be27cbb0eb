/*
 * Exercises the modular_table peripheral through calls made by name. table() builds a fresh host
 * and places the table either on stone or on an avionics computer stacked on stone. It then
 * attaches a StandInComputer below the table, installs modules by clicking cell centres, and ticks
 * once; the tests then call methods and read the queued events. Cells given to table() are
 * 0-based, while Lua arguments and results are 1-based, so a module installed at (1, 2) is
 * addressed as (2.0, 3.0). Numeric arguments are passed as doubles.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The modular_table peripheral, called by name from a stand-in computer. */
class TablePeripheralTest {
    /**
     * Fixed table position; the stone goes one or two blocks below it.
     */
    private static final BlockPos TABLE = new BlockPos(310, 70, -240);
    /**
     * Both fields are replaced on every table() call.
     */
    private ExampleHost host;
    private StandInComputer computer;

    /** Places a table (on stone, or docked on an avionics computer), installs modules on 0-based cells, attaches a computer. */
    private StandInComputer.Attachment table(boolean docked, Object... itemsAndCells) {
        host = new ExampleHost();
        // When docked, the stone goes two blocks below, leaving room for the computer between the
        // stone and the table.
        host.level.setBlock(TABLE.below(docked ? 2 : 1), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(TABLE.getX() + 0.5, TABLE.getY(), TABLE.getZ() + 2.5);
        // The computer is placed on the stone's top face, so it fills TABLE.below(), and the base
        // is placed on it while sneaking. When not docked, the base goes straight onto the stone
        // without sneaking.
        if (docked) use(ModBlocks.AVIONICS_COMPUTER_ITEM, Player.hitFace(TABLE.below(2), Direction.UP));
        host.player.setShiftKeyDown(docked);
        use(ModBlocks.MODULAR_TABLE_BASE_ITEM, Player.hitFace(TABLE.below(), Direction.UP));
        host.player.setShiftKeyDown(false);
        computer = new StandInComputer();
        // The computer is attached before any module is installed, so the install events reach its
        // queue.
        StandInComputer.Attachment lua = computer.attach(host.level, TABLE, Direction.DOWN);
        // itemsAndCells is read in triples of item, column and row; a length that is not a
        // multiple of three runs past the end of the array.
        for (int i = 0; i < itemsAndCells.length; i += 3) {
            int column = (Integer) itemsAndCells[i + 1], row = (Integer) itemsAndCells[i + 2];
            // Aims at the cell centre in thirds of a block: column 2 gives x + 2.5/3 ≈ x + 0.83.
            // The y + 0.3 offset places the point inside the table block.
            Vec3 at = new Vec3(TABLE.getX() + (column + 0.5) / 3, TABLE.getY() + 0.3, TABLE.getZ() + (row + 0.5) / 3);
            use((ItemLike) itemsAndCells[i], new BlockHitResult(at, Direction.UP, TABLE, false));
        }
        host.tick(1);
        return lua;
    }

    private void use(ItemLike item, BlockHitResult hit) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.player.useItemOnBlock(hit, InteractionHand.MAIN_HAND);
    }

    /**
     * Unchecked cast for reading Lua tables that come back as maps.
     */
    private static Map<?, ?> map(Object value) {
        return (Map<?, ?>) value;
    }

    @Test
    void c1ReadsDescribeTheInstalledModules() throws LuaException {
        // In 1-based cells this is a lamp at (1, 1), a switch at (3, 1) and a buzzer at (2, 3).
        StandInComputer.Attachment lua = table(true, ModBlocks.LAMP_MODULE, 0, 0, ModBlocks.SWITCH_MODULE, 2, 0,
                ModBlocks.BUZZER_MODULE, 1, 2);
        assertEquals(Map.of("columns", 3, "rows", 3), lua.call1("getGridSize"));
        assertEquals(List.of("lamp", "switch", "buzzer"), ((List<?>) lua.call1("getModules")).stream().map(m -> map(m).get("type")).toList());
        Map<?, ?> buzzer = map(lua.call1("getSlot", 2.0, 3.0));
        assertEquals(List.of("buzzer", 2, 3, 100), List.of(buzzer.get("type"), buzzer.get("column"), buzzer.get("row"), buzzer.get("buzzerVolume")));
        // An empty cell still answers, with occupied set to false and its own coordinates.
        assertEquals(Map.of("occupied", false, "column", 2, "row", 2), lua.call1("getSlot", 2.0, 2.0));
        // A 2-by-1 footprint at (2, 1) would cover columns 2 and 3 of row 1, and column 3 holds
        // the switch.
        assertEquals(false, lua.call1("canFit", 2.0, 1.0, 2.0, 1.0));
        assertEquals(Map.of("lit", false, "color", "amber", "blink", "solid", "intensity", 0, "indication", "caution"),
                lua.call1("getLampState", 1.0, 1.0));
        assertEquals(List.of(Map.of("type", "switch", "column", 3, "row", 1, "mode", "redstone_link", "state", false)), lua.call1("getInputs"));
        assertEquals(false, lua.call1("getInputState", 3.0, 1.0));
        assertEquals("caution", map(((List<?>) lua.call1("getOutputs")).get(2)).get("indication"));
        assertTrue(((List<?>) lua.call1("getAvailableChannels")).contains("gpws.pull_up"));
        Map<?, ?> status = map(lua.call1("getPanelStatus"));
        // These counts come back as longs while cell numbers are ints, so the expected values are
        // 2L and 0L.
        assertEquals(List.of("connected", "ok", 2L, 0L), List.of(status.get("networkStatus"), status.get("status"),
                status.get("installedModules"), status.get("activeModules")));
        assertEquals(List.of("caution", "warning"), lua.call1("getIndications", "buzzer"));
        assertTrue(((List<?>) lua.call1("getNetworkSignals")).stream().map(TablePeripheralTest::map).anyMatch(signal ->
                signal.get("channel").equals("gpws.any") && signal.get("type").equals("avionics_computer") && signal.get("y").equals(-1)));
        // Keeps only placed events and skips the first, leaving the switch and buzzer installs in
        // order.
        assertEquals(List.of("switch", "buzzer"), computer.events("modular_table_changed").stream()
                .filter(e -> e.arg(1).equals("placed")).skip(1).map(e -> map(e.arg(2)).get("type")).toList());
        assertFalse(computer.events("modular_table_alert_outputs_changed").isEmpty());
    }

    @Test
    void c2ConfigurationIsAppliedSavedAndAnnounced() throws LuaException {
        StandInComputer.Attachment lua = table(false, ModBlocks.LAMP_MODULE, 0, 0, ModBlocks.BUZZER_MODULE, 1, 2);
        // Setup events are cleared, so the counts at the end cover only the calls below.
        computer.clearEvents();
        assertEquals(true, lua.call1("configureModule", 1.0, 1.0, "fuel", 0.7));
        assertEquals(true, lua.call1("configureAlertModule", 2.0, 3.0, "test", "alt", "WARNING"));
        assertEquals(true, lua.call1("setBuzzerVolume", 2.0, 3.0, 40.0));
        assertEquals(true, lua.call1("setIndication", 1.0, 1.0, "function:pull_up"));
        Map<?, ?> buzzer = map(lua.call1("getSlot", 2.0, 3.0));
        // The upper-case "WARNING" is accepted and read back as minimumSeverity 3; the source
        // stays "test" and the volume reads 40.
        assertEquals(List.of("test", "alt", 3, 40), List.of(buzzer.get("source"), buzzer.get("alertChannel"),
                buzzer.get("minimumSeverity"), buzzer.get("buzzerVolume")));
        ModularTableBlockEntity table = (ModularTableBlockEntity) host.level.getBlockEntity(TABLE);
        // Saves the table with full metadata and loads a new block entity from that tag; equal
        // module lists show that the configuration survives the round trip.
        BlockEntity loaded = BlockEntity.loadStatic(TABLE, table.getBlockState(),
                table.saveWithFullMetadata(host.level.registryAccess()), host.level.registryAccess());
        assertEquals(table.grid().modules(), ((ModularTableBlockEntity) loaded).grid().modules());
        // With two modules installed, applyBasicSetup returns 2, and afterwards the lamp
        // indication is back to caution and the buzzer volume back to 100.
        assertEquals(2, lua.call1("applyBasicSetup"));
        assertEquals(List.of("caution", 100), List.of(map(lua.call1("getLampState", 1.0, 1.0)).get("indication"),
                map(lua.call1("getSlot", 2.0, 3.0)).get("buzzerVolume")));
        // testPanel makes both modules active; after muting and 70 ticks, none is active.
        assertEquals(true, lua.call1("testPanel"));
        assertEquals(2L, map(lua.call1("getPanelStatus")).get("activeModules"));
        assertEquals(true, lua.call1("setMuted", true));
        assertEquals(true, map(lua.call1("getPanelStatus")).get("muted"));
        host.tick(70);
        assertEquals(0L, map(lua.call1("getPanelStatus")).get("activeModules"));
        List<String> events = computer.events().stream().map(e -> e.name() + ":" + e.arg(1)).toList();
        // Five configured events are expected from the calls above, alongside the volume, test and
        // mute announcements.
        assertEquals(5, events.stream().filter("modular_table_changed:configured"::equals).count());
        assertTrue(events.containsAll(List.of("modular_table_changed:volume_changed", "modular_table_panel_state_changed:test",
                "modular_table_panel_state_changed:mute")), events.toString());
    }

    @Test
    void c3LuaLampsAndTestSignalsDriveTheLamps() throws LuaException {
        StandInComputer.Attachment lua = table(false, ModBlocks.LAMP_MODULE, 0, 0, ModBlocks.LAMP_MODULE, 2, 2);
        // The first lamp is switched to lua mode so setLampState is allowed on it; the lamp at (3,
        // 3) follows the test source on channel fuel at warning severity.
        lua.call("setIndication", 1.0, 1.0, "lua");
        lua.call("configureAlertModule", 3.0, 3.0, "test", "fuel", "warning");
        computer.clearEvents();
        // The arguments after the cell are lit, color, blink and intensity.
        assertEquals(true, lua.call1("setLampState", 1.0, 1.0, true, "red", "fast", 8.0));
        assertEquals(Map.of("lit", true, "color", "red", "blink", "fast", "intensity", 8, "indication", "lua"),
                lua.call1("getLampState", 1.0, 1.0));
        host.tick(2);
        // The table block's LIGHT property must equal emittedLight for intensity 8 under the
        // configured lamp light level.
        assertEquals(ModularTableBlockEntity.emittedLight(8, ModConfig.LAMP_LIGHT_LEVEL.get()),
                host.level.getBlockState(TABLE).getValue(ModularTableBaseBlock.LIGHT));
        assertEquals(true, lua.call1("clearLampState", 1.0, 1.0));
        assertEquals(false, map(lua.call1("getLampState", 1.0, 1.0)).get("lit"));
        assertEquals(true, lua.call1("setTestSignal", "fuel", 0.8));
        Map<?, ?> lamp = map(lua.call1("getLampState", 3.0, 3.0));
        // A test signal of 0.8 on fuel lights the warning lamp red at intensity 15.
        assertEquals(List.of(true, "red", 15), List.of(lamp.get("lit"), lamp.get("color"), lamp.get("intensity")));
        assertEquals(true, lua.call1("setLampTestIntensity", 3.0, 3.0, 5.0));
        assertEquals(5, map(lua.call1("getLampState", 3.0, 3.0)).get("intensity"));
        // The first clear removes the test intensity and returns true; the second has nothing to
        // clear and returns false.
        assertEquals(List.of(true, false), List.of(lua.call1("clearLampTestIntensity", 3.0, 3.0), lua.call1("clearLampTestIntensity", 3.0, 3.0)));
        List<StandInComputer.Event> signal = computer.events("modular_table_signal_changed");
        // The first signal event carries the table name, the channel and the value.
        assertEquals(List.of("modular_table_0", "fuel", 0.8), signal.getFirst().args());
        assertEquals(3, computer.events("modular_table_alert_outputs_changed").size());
    }

    @Test
    void c4WaypointsFromLua() throws LuaException {
        StandInComputer.Attachment lua = table(true, ModBlocks.FMS_MODULE, 0, 0);
        computer.clearEvents();
        assertEquals(true, lua.call1("createWaypoint", 1.0, 1.0, "Home", 400.0, 80.0, -240.0));
        // Reading at (2.0, 3.0) returns the waypoint created at (1, 1), so that cell also belongs
        // to the FMS module.
        String id = (String) map(((List<?>) lua.call1("getFmsWaypoints", 2.0, 3.0)).getFirst()).get("id");
        assertEquals(true, lua.call1("updateWaypoint", 1.0, 1.0, id, "Base", 310.5, 70.0, -200.5));
        assertEquals(true, lua.call1("selectWaypoint", 1.0, 1.0, id));
        Map<?, ?> waypoint = map(((List<?>) lua.call1("getFmsWaypoints", 1.0, 1.0)).getFirst());
        assertEquals(List.of("Base", 310.5, true), List.of(waypoint.get("name"), waypoint.get("x"), waypoint.get("selected")));
        Map<?, ?> signals = map(lua.call1("getFmsSignals", 1.0, 1.0));
        // The table centre is (310.5, -239.5) and the waypoint is at (310.5, -200.5), which gives
        // a distance of 39.0.
        assertEquals(List.of(true, 39.0), List.of(map(signals.get("waypoint_selected")).get("value"),
                map(signals.get("distance_to_waypoint")).get("value")));
        assertEquals(true, lua.call1("clearWaypointSelection", 1.0, 1.0));
        assertEquals(false, map(map(lua.call1("getFmsSignals", 1.0, 1.0)).get("waypoint_selected")).get("value"));
        assertEquals(true, lua.call1("deleteWaypoint", 1.0, 1.0, id));
        assertEquals(List.of(), lua.call1("getFmsWaypoints", 1.0, 1.0));
        // Each waypoint call announces exactly one change, in call order.
        assertEquals(List.of("created", "updated", "selected", "cleared", "deleted"),
                computer.events("modular_table_fms_waypoint_changed").stream().map(e -> e.arg(1)).toList());
        assertEquals("distance_to_waypoint", computer.events("modular_table_fms_signal_changed").get(1).arg(3));
    }

    @Test
    void badArgumentsRaiseLuaErrors() throws LuaException {
        // Lamps at 1-based (1, 1) and (2, 2) and a switch at (3, 1); only the first lamp is set to
        // lua mode.
        StandInComputer.Attachment lua = table(false, ModBlocks.LAMP_MODULE, 0, 0, ModBlocks.LAMP_MODULE, 1, 1,
                ModBlocks.SWITCH_MODULE, 2, 0);
        lua.call("setIndication", 1.0, 1.0, "lua");
        // Each row holds the exact expected error message, then the method name, then its
        // arguments.
        List<List<Object>> refused = List.of(
                List.of("Column and row must be between 1 and 3", "getSlot", 4.0, 1.0),
                List.of("Footprint dimensions must be between 1 and 3", "canFit", 1.0, 1.0, 4.0, 1.0),
                List.of("Only installed lamp modules can be configured", "configureModule", 3.0, 1.0, "fuel", 0.5),
                List.of("Channel must contain 1 to 64 characters", "configureModule", 1.0, 1.0, " ", 0.5),
                List.of("Severity must be advisory, caution, or warning", "configureAlertModule", 1.0, 1.0, "gpws", "gpws.any", "high"),
                List.of("Source must be gpws or test", "configureAlertModule", 1.0, 1.0, "GPWS", "gpws.any", "warning"),
                List.of("Buzzer volume must be between 0 and 100", "setBuzzerVolume", 1.0, 1.0, 101.0),
                List.of("Lamp module at (2, 2) is not in lua mode", "setLampState", 2.0, 2.0, true),
                List.of("Lamp color must be amber or red", "setLampState", 1.0, 1.0, true, "green"),
                List.of("Blink mode must be solid, slow, or fast", "setLampState", 1.0, 1.0, true, "red", "strobe"),
                List.of("Lamp intensity must be between 0 and 15", "setLampState", 1.0, 1.0, false, "red", "solid", 20.0),
                List.of("There is no input module at that cell", "getInputState", 1.0, 1.0),
                List.of("There is no FMS module at that cell", "createWaypoint", 1.0, 1.0, "A", 0.0, 0.0, 0.0),
                List.of("Invalid waypoint id", "deleteWaypoint", 1.0, 1.0, "not-a-uuid"));
        for (List<Object> call : refused) {
            assertEquals(call.get(0), assertThrows(LuaException.class, () -> lua.call((String) call.get(1),
                    call.subList(2, call.size()).toArray())).getMessage());
        }
        // A refused indication returns false instead of throwing and leaves the lamp in lua mode.
        assertEquals(false, lua.call1("setIndication", 1.0, 1.0, "function:sensor_fail"));
        assertEquals("lua", map(lua.call1("getLampState", 1.0, 1.0)).get("indication"));
    }

    @Test
    void alertChannelWithoutTheGpwsPrefixIsShownWhole() throws LuaException {
        StandInComputer.Attachment lua = table(false, ModBlocks.LAMP_MODULE, 0, 0);
        // The source is gpws but the channel has no gpws. prefix.
        assertEquals(true, lua.call1("configureAlertModule", 1.0, 1.0, "gpws", "fuel", "caution"));
        host.tick(2);
        assertEquals("function:fuel", map(lua.call1("getLampState", 1.0, 1.0)).get("indication"));
    }
}

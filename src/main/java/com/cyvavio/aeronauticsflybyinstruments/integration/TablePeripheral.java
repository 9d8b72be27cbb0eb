/*
 * Exposes a modular table block entity to ComputerCraft computers as a "modular_table" peripheral
 * that reads and changes the modules on its panel grid. Each Lua function runs on the main thread.
 * It checks the script's 1-based column and row, subtracts one to reach the grid's 0-based cells,
 * and passes the call to ModularTableBlockEntity or TablePanel. Results come back as immutable
 * maps and lists that ComputerCraft turns into Lua tables. The set of attached computers is the
 * only state the peripheral keeps. The PeripheralEvents.Table callbacks use that set to queue a
 * named event on every computer attached at that moment.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsSignalSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampIndication;
import com.cyvavio.aeronauticsflybyinstruments.panel.LuaLampState;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance wraps one table, and attach and detach keep track of which computers will receive
 * its events.
 */
public final class TablePeripheral implements IPeripheral, PeripheralEvents.Table {
    /**
     * These event names are public so other code can match the events queued by switchToggled,
     * buttonPressed and dialChanged.
     */
    public static final String SWITCH_EVENT = "modular_table_switch_toggled";
    public static final String BUTTON_EVENT = "modular_table_button_pressed";
    public static final String DIAL_EVENT = "modular_table_dial_changed";
    private final ModularTableBlockEntity table;
    /**
     * Computers can attach and detach while events are being sent. Iterating a ConcurrentHashMap
     * key set never throws ConcurrentModificationException, so the event loops can run while the
     * set changes.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();
    public TablePeripheral(ModularTableBlockEntity table) { this.table = table; }
    @Override public String getType() { return "modular_table"; }
    @Override public Object getTarget() { return table; }
    /**
     * Two peripherals are equal when they wrap the same table instance, not when they are the same
     * object.
     */
    @Override public boolean equals(IPeripheral other) { return other instanceof TablePeripheral peripheral && peripheral.table == table; }
    @Override public void attach(IComputerAccess computer) { computers.add(computer); }
    @Override public void detach(IComputerAccess computer) { computers.remove(computer); }
    /**
     * Columns and rows share one constant, so the grid is always square.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getGridSize() { return Map.of("columns", PanelGrid.SIZE, "rows", PanelGrid.SIZE); }

    /**
     * Returns one description per installed module, each with occupied set to true.
     */
    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getModules() { return table.grid().modules().stream().map(TablePeripheral::describe).toList(); }

    /**
     * An empty cell still returns a table, with occupied false and the coordinates the caller
     * passed, so scripts can check occupied instead of testing for nil.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getSlot(int column, int row) throws LuaException { validateCell(column, row); return table.grid().at(column - 1, row - 1).map(TablePeripheral::describe).orElseGet(() -> Map.of("occupied", false, "column", column, "row", row)); }

    /**
     * Checks the anchor cell and that each dimension lies between 1 and the grid size. Whether the
     * footprint fits inside the grid from that anchor is left to PanelGrid.canFit. For example,
     * canFit(2, 2, 2, 2) asks the grid about anchor (1, 1) with a 2 by 2 footprint.
     */
    @LuaFunction(mainThread = true)
    public boolean canFit(int column, int row, int width, int height) throws LuaException { validateCell(column, row); if (width < 1 || height < 1 || width > PanelGrid.SIZE || height > PanelGrid.SIZE) throw new LuaException("Footprint dimensions must be between 1 and 3"); return table.grid().canFit(column - 1, row - 1, width, height); }

    /**
     * Checks run in this order: cell, channel length from 1 to 64 without being blank, finite
     * threshold, and then a lamp present at the cell. The first check that fails sets the error
     * message.
     */
    @LuaFunction(mainThread = true)
    public boolean configureModule(int column, int row, String channel, double threshold) throws LuaException { validateCell(column, row); if (channel == null || channel.isBlank() || channel.length() > 64) throw new LuaException("Channel must contain 1 to 64 characters"); if (!Double.isFinite(threshold)) throw new LuaException("Threshold must be finite"); if (table.grid().at(column - 1, row - 1).filter(ModularTableBlockEntity::isLampModule).isEmpty()) throw new LuaException("Only installed lamp modules can be configured"); return table.configureModule(column - 1, row - 1, channel, threshold); }

    /**
     * Applies the same channel rule as configureModule. Double.isFinite rejects NaN and both
     * infinities before the value reaches TablePanel.
     */
    @LuaFunction(mainThread = true)
    public boolean setTestSignal(String channel, double value) throws LuaException { if (channel == null || channel.isBlank() || channel.length() > 64) throw new LuaException("Channel must contain 1 to 64 characters"); if (!Double.isFinite(value)) throw new LuaException("Signal must be finite"); return TablePanel.of(table).setTestSignal(channel, value); }

    /**
     * The intensity range of 0 to 15 is checked before the lamp lookup, so an out-of-range value
     * fails even on an empty cell.
     */
    @LuaFunction(mainThread = true)
    public boolean setLampTestIntensity(int column, int row, int intensity) throws LuaException { validateCell(column, row); if (intensity < 0 || intensity > 15) throw new LuaException("Lamp intensity must be between 0 and 15"); if (table.grid().at(column - 1, row - 1).filter(ModularTableBlockEntity::isLampModule).isEmpty()) throw new LuaException("Test intensity is available only for installed lamps"); return table.setLampTestIntensity(column - 1, row - 1, intensity); }

    /**
     * Only the test intensity is removed. Any stored Lua lamp state is handled separately by
     * clearLampState.
     */
    @LuaFunction(mainThread = true)
    public boolean clearLampTestIntensity(int column, int row) throws LuaException { validateCell(column, row); if (table.grid().at(column - 1, row - 1).filter(ModularTableBlockEntity::isLampModule).isEmpty()) throw new LuaException("Test intensity is available only for installed lamps"); return table.clearLampTestIntensity(column - 1, row - 1); }

    /**
     * The optional arguments arrive as Optional values. An omitted color keeps the lamp's current
     * Lua color. An omitted blink always resets to solid. An omitted intensity becomes 15 when lit
     * and 0 when not.
     */
    @LuaFunction(mainThread = true)
    public boolean setLampState(int column, int row, boolean lit, Optional<String> color, Optional<String> blink, Optional<Integer> intensity) throws LuaException {
        // Fails unless the cell holds a lamp whose output source is "lua".
        PanelGrid.Module module = requireLuaLamp(column, row);
        LampIndication.Color requestedColor = color.isPresent()
            ? parseLampColor(color.get())
            : table.luaLampStateAt(module.column(), module.row()).color();
        // BlinkMode.parse returns an empty Optional for an unknown name, so an unknown name and a
        // missing argument both end in a value that the next line either unwraps or turns into an
        // error.
        var parsedBlink = blink.isPresent() ? LuaLampState.BlinkMode.parse(blink.get()) : java.util.Optional.of(LuaLampState.BlinkMode.SOLID);
        LuaLampState.BlinkMode requestedBlink = parsedBlink.orElseThrow(() -> new LuaException("Blink mode must be solid, slow, or fast"));
        int requestedIntensity;
        if (intensity.isPresent()) {
            requestedIntensity = intensity.get();
            // An explicit intensity is checked only when it is supplied. The default values are in
            // range already.
            if (requestedIntensity < 0 || requestedIntensity > 15) throw new LuaException("Lamp intensity must be between 0 and 15");
        } else {
            requestedIntensity = lit ? 15 : 0;
        }
        // Turning the lamp off overrides any explicit intensity. For example, lit=false with
        // intensity 9 is stored as intensity 0.
        if (!lit) requestedIntensity = 0;
        // The stored lit flag needs both lit and a positive intensity. So setLampState(1, 1, true,
        // nil, nil, 0) stores lit false with intensity 0.
        return table.setLuaLampState(module.column(), module.row(), new LuaLampState(
            lit && requestedIntensity > 0, requestedColor, requestedIntensity, requestedBlink));
    }

    /**
     * Clearing also requires lua mode, so it fails on a lamp driven by another source.
     */
    @LuaFunction(mainThread = true)
    public boolean clearLampState(int column, int row) throws LuaException {
        PanelGrid.Module module = requireLuaLamp(column, row);
        return table.clearLuaLampState(module.column(), module.row());
    }

    /**
     * Unlike setLampState, this works on any lamp, whatever its output source.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getLampState(int column, int row) throws LuaException {
        validateCell(column, row);
        PanelGrid.Module module = table.grid().at(column - 1, row - 1)
            .filter(ModularTableBlockEntity::isLampModule)
            .orElseThrow(() -> new LuaException("There is no lamp module at that cell"));
        String indication = table.indication(module);
        // When the indication is "lua", the script's stored state is reported. Otherwise the
        // values come from the table's computed output, and blink is always reported as solid.
        if ("lua".equals(indication)) {
            LuaLampState state = table.luaLampStateAt(module.column(), module.row());
            return Map.of("lit", state.lit(), "color", state.color().name().toLowerCase(Locale.ROOT),
                "blink", state.blink().id(), "intensity", state.intensity(), "indication", indication);
        }
        return Map.of("lit", table.isModuleActive(module),
            "color", table.lampColor(module).name().toLowerCase(Locale.ROOT),
            "blink", LuaLampState.BlinkMode.SOLID.id(), "intensity", table.lampRenderIntensity(module),
            "indication", indication);
    }

    /**
     * Keeps only the modules whose type PanelInputData counts as an input, and describes each one
     * with describeInput.
     */
    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getInputs() {
        return table.grid().modules().stream().filter(module -> PanelInputData.isInputType(module.type())).map(this::describeInput).toList();
    }

    /**
     * The return type depends on the module: a boolean for a switch or button, and the dial's
     * value for a dial.
     */
    @LuaFunction(mainThread = true)
    public Object getInputState(int column, int row) throws LuaException {
        validateCell(column, row);
        PanelGrid.Module module = table.grid().at(column - 1, row - 1)
            .filter(found -> PanelInputData.isInputType(found.type())).orElseThrow(() -> new LuaException("There is no input module at that cell"));
        // A missing input record falls back to a new PanelInputData, so an unconfigured input
        // reads its default values instead of failing.
        var data = table.inputDataAt(module.column(), module.row()).orElseGet(PanelInputData::new);
        return switch (module.type()) {
            case "switch" -> data.switchOn();
            // A button's pressed state is asked of the table instead of being read from the stored
            // input data.
            case "button" -> table.isButtonPressed(module);
            case "dial" -> data.dialValue();
            // This branch is reached only if isInputType accepts a type other than these three.
            default -> throw new LuaException("There is no input module at that cell");
        };
    }

    /**
     * Lists every module, not only alert outputs. Each entry is the describe map with live output
     * fields added.
     */
    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getOutputs() {
        return table.grid().modules().stream().map(module -> {
            // describe returns an immutable map, so it is copied into a HashMap before extra keys
            // are added and frozen again on return.
            Map<String, Object> output = new HashMap<>(describe(module));
            output.put("active", table.isModuleActive(module));
            output.put("signal", table.testSignal(module.channel()));
            output.put("source", module.outputSource());
            output.put("minimumSeverity", module.minimumSeverity());
            output.put("severity", table.moduleSeverity(module));
            output.put("buzzerVolume", module.buzzerVolume());
            // Indication is added for lamps and buzzers. Color, blink and intensity are added only
            // for lamps, and the lua or computed values are chosen the same way getLampState
            // chooses them.
            if (ModularTableBlockEntity.isLampModule(module) || module.type().equals("buzzer")) {
                String indication = table.indication(module);
                output.put("indication", indication);
                if (ModularTableBlockEntity.isLampModule(module)) {
                    output.put("color", table.lampColor(module).name().toLowerCase(Locale.ROOT));
                    if ("lua".equals(indication)) {
                        LuaLampState lua = table.luaLampStateAt(module.column(), module.row());
                        output.put("blink", lua.blink().id());
                        output.put("intensity", lua.intensity());
                    } else {
                        output.put("blink", LuaLampState.BlinkMode.SOLID.id());
                        output.put("intensity", table.lampRenderIntensity(module));
                    }
                }
            }
            return Map.copyOf(output);
        }).toList();
    }

    /**
     * Returns a fixed list of channel names and does not read the table.
     */
    @LuaFunction(mainThread = true)
    public List<String> getAvailableChannels() { return List.of("gpws.any", "gpws.terrain", "gpws.pull_up", "gpws.sink_rate", "gpws.dont_sink", "gpws.too_low", "gpws.bank_angle", "gpws.sensor_fail"); }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getPanelStatus() {
        // Only lamps and buzzers are counted. Active is the subset of those that isModuleActive
        // reports as on.
        long installed = table.grid().modules().stream().filter(module -> ModularTableBlockEntity.isLampModule(module) || module.type().equals("buzzer")).count();
        long active = table.grid().modules().stream().filter(module -> (ModularTableBlockEntity.isLampModule(module) || module.type().equals("buzzer"))
                && table.isModuleActive(module)).count();
        // The network status enum is lowercased, so scripts compare it against lowercase names.
        return Map.of("networkStatus", table.alertNetworkStatus().name().toLowerCase(Locale.ROOT), "status", table.panelStatusId(),
                "gpwsAvailable", table.gpwsAvailable(), "muted", table.muted(),
                "installedModules", installed, "activeModules", active);
    }

    @LuaFunction(mainThread = true)
    public boolean configureAlertModule(int column, int row, String source, String channel, String minimumSeverity) throws LuaException {
        validateCell(column, row);
        // The severity name is matched without regard to case and becomes a rank from 1 to 3. For
        // example, "Caution" becomes 2. A null name becomes "" and takes the error branch.
        int rank = switch (minimumSeverity == null ? "" : minimumSeverity.toLowerCase(Locale.ROOT)) {
            case "advisory" -> 1;
            case "caution" -> 2;
            case "warning" -> 3;
            default -> throw new LuaException("Severity must be advisory, caution, or warning");
        };
        // Severity is checked before channel and source, so a bad severity is reported first.
        if (channel == null || channel.isBlank() || channel.length() > 64) throw new LuaException("Channel must contain 1 to 64 characters");
        // Source is compared with case, so "GPWS" is rejected.
        if (!source.equals("gpws") && !source.equals("test")) throw new LuaException("Source must be gpws or test");
        return table.configureAlertModule(column - 1, row - 1, source, channel, rank);
    }

    @LuaFunction(mainThread = true)
    public boolean setIndication(int column, int row, String indication) throws LuaException {
        // Only the cell is checked here. The table decides whether the indication name is accepted
        // and reports that through the return value.
        validateCell(column, row);
        return table.setIndication(column - 1, row - 1, indication);
    }

    @LuaFunction(mainThread = true)
    public List<String> getIndications(String moduleType) {
        // A null type, or any type other than "buzzer", returns the lamp choices. Entries whose
        // available check fails are left out.
        String type = moduleType == null ? "lamp" : moduleType;
        return LampIndication.choices(type.equals("buzzer") ? "buzzer" : "lamp").stream().filter(LampIndication::available).toList();
    }

    @LuaFunction(mainThread = true)
    public boolean setBuzzerVolume(int column, int row, int volume) throws LuaException {
        validateCell(column, row);
        // The volume must be between 0 and 100 inclusive and is checked before the call reaches
        // the table.
        if (volume < 0 || volume > 100) throw new LuaException("Buzzer volume must be between 0 and 100");
        return table.setBuzzerVolume(column - 1, row - 1, volume);
    }

    /**
     * Returns the count that TablePanel.applyBasicSetup reports.
     */
    @LuaFunction(mainThread = true)
    public int applyBasicSetup() { return TablePanel.of(table).applyBasicSetup(); }

    /**
     * The result of testPanel is not passed on, so this always returns true.
     */
    @LuaFunction(mainThread = true)
    public boolean testPanel() { TablePanel.of(table).testPanel(); return true; }

    /**
     * Always returns true, whatever the previous mute state was.
     */
    @LuaFunction(mainThread = true)
    public boolean setMuted(boolean muted) { TablePanel.of(table).setMuted(muted); return true; }

    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getFmsWaypoints(int column, int row) throws LuaException {
        validateCell(column, row);
        // Fails when no FMS module is found at the cell. After that, only its stored data is read.
        FmsModuleData data = table.fmsAt(column - 1, row - 1).orElseThrow(() -> new LuaException("There is no FMS module at that cell")).data();
        // A waypoint is marked selected only when the selected id is present and equals that
        // waypoint's id. With no selection, every entry reports false.
        return data.waypoints().stream().map(waypoint -> describeWaypoint(waypoint, data.selectedWaypointId().filter(waypoint.id()::equals).isPresent())).toList();
    }

    /**
     * A null snapshot is treated as having no FMS module at the cell.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getFmsSignals(int column, int row) throws LuaException { validateCell(column, row); FmsSignalSnapshot snapshot = table.fmsSignals(column - 1, row - 1); if (snapshot == null) throw new LuaException("There is no FMS module at that cell"); return describeSignals(snapshot); }

    /**
     * Returns an empty list when the table has no level. Each entry combines the reading fields,
     * the device type and position, and the channel name. The channel metadata is added last, so a
     * metadata key with the same name replaces the earlier value.
     */
    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getNetworkSignals() { if (table.getLevel() == null) return List.of(); return AvionicsNetworkManager.connectedSignals(table.getLevel(), table.getBlockPos()).stream().map(signal -> { Map<String, Object> result = new HashMap<>(describeReading(signal.channel().reading())); result.put("type", signal.device().type()); result.put("x", signal.device().x()); result.put("y", signal.device().y()); result.put("z", signal.device().z()); result.put("channel", signal.channel().name()); result.putAll(signal.channel().metadata()); return Map.copyOf(result); }).toList(); }

    /**
     * validateFmsCoordinates checks that an FMS module exists and that the coordinates are in
     * range. The name goes to the table unchecked.
     */
    @LuaFunction(mainThread = true)
    public boolean createWaypoint(int column, int row, String name, double x, double y, double z) throws LuaException { validateFmsCoordinates(column, row, x, y, z); return table.addFmsWaypoint(column - 1, row - 1, name, x, y, z); }

    /**
     * The coordinates and the FMS module are checked before the id is parsed, so a bad position is
     * reported before a bad id.
     */
    @LuaFunction(mainThread = true)
    public boolean updateWaypoint(int column, int row, String waypointId, String name, double x, double y, double z) throws LuaException { validateFmsCoordinates(column, row, x, y, z); return table.updateFmsWaypoint(column - 1, row - 1, parseId(waypointId), name, x, y, z); }

    /**
     * Only the cell is checked here. Whether an FMS module exists and whether the id matches a
     * waypoint are left to the table and its return value.
     */
    @LuaFunction(mainThread = true)
    public boolean deleteWaypoint(int column, int row, String waypointId) throws LuaException { validateCell(column, row); return table.deleteFmsWaypoint(column - 1, row - 1, parseId(waypointId)); }

    @LuaFunction(mainThread = true)
    public boolean selectWaypoint(int column, int row, String waypointId) throws LuaException { validateCell(column, row); return table.selectFmsWaypoint(column - 1, row - 1, parseId(waypointId)); }

    /**
     * Passing null as the id asks the table to clear the selection.
     */
    @LuaFunction(mainThread = true)
    public boolean clearWaypointSelection(int column, int row) throws LuaException { validateCell(column, row); return table.selectFmsWaypoint(column - 1, row - 1, null); }
    /**
     * Rejects coordinates below 1 or above the grid size, with a message that reports the range as
     * 1 to 3.
     */
    private static void validateCell(int column, int row) throws LuaException { if (column < 1 || column > PanelGrid.SIZE || row < 1 || row > PanelGrid.SIZE) throw new LuaException("Column and row must be between 1 and 3"); }

    /**
     * Returns the module only when all three conditions hold, and each failing condition has its
     * own error message.
     */
    private PanelGrid.Module requireLuaLamp(int column, int row) throws LuaException {
        validateCell(column, row);
        PanelGrid.Module module = table.grid().at(column - 1, row - 1)
            .filter(ModularTableBlockEntity::isLampModule)
            .orElseThrow(() -> new LuaException("There is no lamp module at that cell"));
        // "lua" must come first in the comparison so that a null output source fails the check
        // instead of throwing.
        if (!"lua".equals(module.outputSource())) {
            throw new LuaException("Lamp module at (" + column + ", " + row + ") is not in lua mode");
        }
        return module;
    }

    /**
     * Matches without regard to case, and null gets the same message as an unknown name. For
     * example, "RED" becomes RED and "green" is rejected.
     */
    private static LampIndication.Color parseLampColor(String value) throws LuaException {
        if (value == null) {
            throw new LuaException("Lamp color must be amber or red");
        }
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "amber" -> LampIndication.Color.AMBER;
            case "red" -> LampIndication.Color.RED;
            default -> throw new LuaException("Lamp color must be amber or red");
        };
    }

    /**
     * Describes an input module with 1-based coordinates, lowercased action modes and its current
     * state. Types other than the three known ones keep only type, column and row.
     */
    private Map<String, Object> describeInput(PanelGrid.Module module) {
        PanelInputData data = table.inputDataAt(module.column(), module.row()).orElseGet(PanelInputData::new);
        Map<String, Object> result = new HashMap<>();
        result.put("type", module.type());
        result.put("column", module.column() + 1);
        result.put("row", module.row() + 1);
        switch (module.type()) {
            case "switch" -> { result.put("mode", data.switchAction().name().toLowerCase(Locale.ROOT)); result.put("state", data.switchOn()); }
            case "button" -> { result.put("mode", data.buttonAction().name().toLowerCase(Locale.ROOT)); result.put("state", table.isButtonPressed(module)); }
            // Dials also report maxSteps from effectiveDialSteps, so scripts know the range of
            // value.
            case "dial" -> { result.put("mode", data.dialAction().name().toLowerCase(Locale.ROOT)); result.put("value", data.dialValue()); result.put("maxSteps", data.effectiveDialSteps()); }
            default -> { }
        }
        return Map.copyOf(result);
    }

    /**
     * Each coordinate must be finite and no larger than FmsWaypoint.MAX_COORDINATE in absolute
     * value. Both the positive and negative limits are included, and either limit sign is allowed.
     */
    private void validateFmsCoordinates(int column, int row, double x, double y, double z) throws LuaException { validateCell(column, row); if (table.fmsAt(column - 1, row - 1).isEmpty()) throw new LuaException("There is no FMS module at that cell"); if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > FmsWaypoint.MAX_COORDINATE || Math.abs(y) > FmsWaypoint.MAX_COORDINATE || Math.abs(z) > FmsWaypoint.MAX_COORDINATE) throw new LuaException("Coordinates are outside the supported range"); }
    /**
     * A null or blank id goes down the same IllegalArgumentException path that UUID.fromString
     * uses for a malformed string, so all three cases give one message.
     */
    private static UUID parseId(String id) throws LuaException { try { if (id == null || id.isBlank()) throw new IllegalArgumentException(); return UUID.fromString(id); } catch (IllegalArgumentException invalid) { throw new LuaException("Invalid waypoint id"); } }
    /**
     * The UUID is passed as a string so that Lua scripts can send it back to updateWaypoint,
     * deleteWaypoint and selectWaypoint.
     */
    public static Map<String, Object> describeWaypoint(FmsWaypoint waypoint, boolean selected) { return Map.of("id", waypoint.id().toString(), "name", waypoint.name(), "dimension", waypoint.dimension(), "x", waypoint.x(), "y", waypoint.y(), "z", waypoint.z(), "selected", selected); }
    public static Map<String, Object> describeSignals(FmsSignalSnapshot snapshot) { return Map.of("waypoint_selected", describeReading(snapshot.waypointSelected()), "distance_to_waypoint", describeReading(snapshot.distanceToWaypoint())); }
    /**
     * The value key is added only when the reading has a value, so in Lua an absent value reads as
     * nil. The status enum is lowercased.
     */
    private static Map<String, Object> describeReading(SensorReading<?> reading) { Map<String, Object> result = new HashMap<>(); result.put("status", reading.status().name().toLowerCase(Locale.ROOT)); result.put("unit", reading.unit()); result.put("gameTime", reading.gameTime()); reading.value().ifPresent(value -> result.put("value", value)); return Map.copyOf(result); }
    /**
     * Converts the 0-based anchor to the 1-based coordinates that scripts use. Occupied is true
     * here, which separates it from the empty-cell map in getSlot.
     */
    public static Map<String, Object> describe(PanelGrid.Module module) { return Map.ofEntries(Map.entry("occupied", true), Map.entry("type", module.type()), Map.entry("column", module.column() + 1), Map.entry("row", module.row() + 1), Map.entry("width", module.width()), Map.entry("height", module.height()), Map.entry("channel", module.channel()), Map.entry("threshold", module.threshold()), Map.entry("source", module.outputSource()), Map.entry("alertChannel", module.alertChannel()), Map.entry("minimumSeverity", module.minimumSeverity()), Map.entry("buzzerVolume", module.buzzerVolume())); }
    /**
     * Each event carries the computer's attachment name as its first argument, so a script with
     * several tables can tell which one raised the event.
     */
    @Override public void moduleChanged(String action, PanelGrid.Module module) { for (IComputerAccess computer : computers) computer.queueEvent("modular_table_changed", computer.getAttachmentName(), action, describe(module)); }
    @Override public void testSignalChanged(String channel, double value) { for (IComputerAccess computer : computers) computer.queueEvent("modular_table_signal_changed", computer.getAttachmentName(), channel, value); }
    /**
     * Sends a full snapshot with every event, rebuilt once for each attached computer by calling
     * getPanelStatus and getOutputs.
     */
    @Override public void alertOutputsChanged() { for (IComputerAccess computer : computers) computer.queueEvent("modular_table_alert_outputs_changed", computer.getAttachmentName(), getPanelStatus(), getOutputs()); }
    @Override public void panelStateChanged(String state, boolean value) { for (IComputerAccess computer : computers) computer.queueEvent("modular_table_panel_state_changed", computer.getAttachmentName(), state, value); }
    /**
     * A null waypoint, such as one after a deletion, is sent as an empty table. The module
     * coordinates are made 1-based.
     */
    @Override public void fmsWaypointChanged(String action, PanelGrid.Module module, FmsWaypoint waypoint, boolean selected) { Map<String, Object> waypointData = waypoint == null ? Map.of() : describeWaypoint(waypoint, selected); for (IComputerAccess computer : computers) computer.queueEvent("modular_table_fms_waypoint_changed", computer.getAttachmentName(), action, module.column() + 1, module.row() + 1, waypointData); }
    /**
     * Each of the two channels is sent only when status, value or unit has changed, or when there
     * is no earlier snapshot. A change in gameTime alone raises no event.
     */
    @Override public void fmsSignalChanged(ModularTableBlockEntity.FmsModuleAt module, FmsSignalSnapshot previous, FmsSignalSnapshot snapshot) { for (String channel : List.of("waypoint_selected", "distance_to_waypoint")) { SensorReading<?> reading = channel.equals("waypoint_selected") ? snapshot.waypointSelected() : snapshot.distanceToWaypoint(); SensorReading<?> oldReading = previous == null ? null : channel.equals("waypoint_selected") ? previous.waypointSelected() : previous.distanceToWaypoint(); if (oldReading == null || oldReading.status() != reading.status() || !oldReading.value().equals(reading.value()) || !oldReading.unit().equals(reading.unit())) { Map<String, Object> data = describeReading(reading); for (IComputerAccess computer : computers) computer.queueEvent("modular_table_fms_signal_changed", computer.getAttachmentName(), module.column() + 1, module.row() + 1, channel, data); } } }
    /**
     * Forwards column and row as given by the caller, without adding one as moduleChanged and the
     * FMS events do.
     */
    @Override public void switchToggled(int column, int row, boolean state) { for (IComputerAccess computer : computers) computer.queueEvent(SWITCH_EVENT, computer.getAttachmentName(), column, row, state); }
    @Override public void buttonPressed(int column, int row) { for (IComputerAccess computer : computers) computer.queueEvent(BUTTON_EVENT, computer.getAttachmentName(), column, row); }
    /**
     * The current value and the dial's step count are both sent, so a listener does not need to
     * call getInputs.
     */
    @Override public void dialChanged(int column, int row, int value, int maxSteps) { for (IComputerAccess computer : computers) computer.queueEvent(DIAL_EVENT, computer.getAttachmentName(), column, row, value, maxSteps); }
}

/*
 * Exposes a terrain scanner block entity to ComputerCraft computers. The Lua functions read the
 * latest scan, the aircraft side and the sensor output settings, and they change the side, ranges,
 * mode and link frequencies, each on the main server thread. The publish methods of
 * PeripheralEvents.Terrain push the same data as queued events to every computer in a set that
 * attach fills and detach empties. toLua turns a snapshot into an immutable map of plain values,
 * and both getScan and the scan event use it.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ScannerSide;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

public class TerrainScannerPeripheral implements IPeripheral, PeripheralEvents.Terrain {
    /**
     * Event name queued by publishScan; each computer receives its own attachment name followed by
     * the scan map.
     */
    public static final String SCAN_EVENT = "terrain_scanner_scan_changed";

    private final TerrainScannerBlockEntity scanner;
    private final String type;
    /**
     * A concurrent key set, so publishEvent can iterate without a ConcurrentModificationException
     * even if a computer attaches or detaches during the loop.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();

    public TerrainScannerPeripheral(TerrainScannerBlockEntity scanner, String type) {
        this.scanner = scanner;
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getTarget() {
        return scanner;
    }

    @Override
    public boolean equals(IPeripheral other) {
        // Two peripherals match only when they wrap the very same block entity instance (identity,
        // not equals) and have equal type strings.
        return other instanceof TerrainScannerPeripheral peripheral
                && peripheral.scanner == scanner
                && peripheral.type.equals(type);
    }

    @Override
    public void attach(IComputerAccess computer) {
        computers.add(computer);
    }

    @Override
    public void detach(IComputerAccess computer) {
        computers.remove(computer);
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getScan() {
        return toLua(scanner.reading());
    }

    @LuaFunction(mainThread = true)
    public String getAircraftSide() {
        return scanner.side().id();
    }

    @LuaFunction(mainThread = true)
    public boolean setAircraftSide(String side) {
        // parse gives an empty Optional for unrecognised text, so an unknown side returns false
        // without touching the scanner; otherwise the scanner's own result from setSide is
        // returned.
        return ScannerSide.parse(side).map(scanner::setSide).orElse(false);
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getOutputConfiguration() {
        return SensorOutputLua.configuration(scanner.outputConfig());
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getOutputs() {
        return SensorOutputLua.outputs(scanner.outputLevels());
    }

    @LuaFunction(mainThread = true)
    public boolean setOutputRange(String channel, int min, int max) {
        SensorOutputConfig.Channel parsed = SensorOutputLua.channel(channel);
        // The channel must parse and must also be a key in the current configuration's range map,
        // so a valid name that this scanner has no range for fails before setOutputRange sees min
        // and max.
        return parsed != null
                && scanner.outputConfig().ranges().containsKey(parsed)
                && scanner.setOutputRange(parsed, min, max);
    }

    @LuaFunction(mainThread = true)
    public boolean setOutputMode(String mode) {
        return scanner.setOutputMode(mode);
    }

    @LuaFunction(mainThread = true)
    public boolean setLinkFrequencies(
            String channel, Map<?, ?> firstFrequency, Map<?, ?> secondFrequency) {
        SensorOutputConfig.Channel parsed = SensorOutputLua.channel(channel);
        // Same channel check as setOutputRange; the frequency tables are only converted once the
        // channel is accepted.
        if (parsed == null || !scanner.outputConfig().ranges().containsKey(parsed)) return false;
        ItemStack first = SensorOutputLua.frequency(firstFrequency);
        ItemStack second = SensorOutputLua.frequency(secondFrequency);
        // If either table fails to convert to an item stack, the whole call returns false and the
        // scanner is not changed.
        return first != null
                && second != null
                && scanner.setLinkFrequencies(parsed, first, second);
    }

    @Override
    public void publishScan(TerrainScanSnapshot snapshot) {
        Map<String, Object> value = toLua(snapshot);
        publishEvent(SCAN_EVENT, value);
    }

    @Override
    public void publishOutputConfiguration() {
        publishEvent(
                "sensor_output_configuration_changed",
                SensorOutputLua.configuration(scanner.outputConfig()));
    }

    @Override
    public void publishOutputs() {
        publishEvent("sensor_outputs_changed", SensorOutputLua.outputs(scanner.outputLevels()));
    }

    /**
     * Each computer gets the event name, then its own attachment name, then the value; the same
     * map object goes to every computer, and toLua and SensorOutputLua supply it.
     */
    protected final void publishEvent(String event, Map<String, Object> value) {
        for (IComputerAccess computer : computers) {
            computer.queueEvent(
                    event,
                    computer.getAttachmentName(),
                    value);
        }
    }

    /**
     * Builds one immutable map per contact in snapshot order, then the top-level map; rayIndex is
     * the 1-based ray number assigned by TerrainScannerScanner, and the direction components are
     * in the sensor's own frame.
     */
    public static Map<String, Object> toLua(TerrainScanSnapshot snapshot) {
        List<Map<String, Object>> contacts = new ArrayList<>(snapshot.contacts().size());
        for (TerrainScanContact contact : snapshot.contacts()) {
            Map<String, Object> item = new HashMap<>();
            item.put("rayIndex", contact.rayIndex());
            item.put("distance", contact.distance());
            item.put("directionX", contact.directionX());
            item.put("directionY", contact.directionY());
            item.put("directionZ", contact.directionZ());
            contacts.add(Map.copyOf(item));
        }
        Map<String, Object> value = new HashMap<>();
        // Locale.ROOT keeps the lowercasing independent of the server locale, so a status named
        // VALID always becomes "valid".
        value.put("status", snapshot.status().name().toLowerCase(Locale.ROOT));
        value.put("contacts", List.copyOf(contacts));
        value.put("sampledRays", snapshot.sampledRays());
        value.put("totalRays", snapshot.totalRays());
        value.put("coverage", snapshot.coverage());
        // Distances in contacts are reported in blocks; this constant tells Lua code the unit.
        value.put("unit", "blocks");
        value.put("gameTime", snapshot.gameTime());
        return Map.copyOf(value);
    }
}

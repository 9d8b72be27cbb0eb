/*
 * ComputerCraft peripheral for the radar altimeter, and also the Radar event sink that the block
 * entity publishes through. Lua getters and setters run on the main thread and delegate to the
 * block entity; the channel setters accept only "altitude". Publish methods queue events to every
 * currently attached computer, with its attachment name and a snapshot map built by toLua or
 * SensorOutputLua.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

public final class RadarAltimeterPeripheral implements IPeripheral, PeripheralEvents.Radar {
    public static final String EVENT_NAME = "radar_altimeter_reading_changed";
    public static final String OUTPUT_CONFIG_EVENT = "sensor_output_configuration_changed";
    public static final String OUTPUT_EVENT = "sensor_outputs_changed";
    private final RadarAltimeterBlockEntity sensor;
    /**
     * A concurrent key set lets the publish loops iterate while computers attach or detach,
     * without ConcurrentModificationException.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();

    public RadarAltimeterPeripheral(RadarAltimeterBlockEntity sensor) {
        this.sensor = sensor;
    }

    @Override
    public String getType() {
        return "radar_altimeter";
    }

    @Override
    public Object getTarget() {
        return sensor;
    }

    @Override
    public boolean equals(IPeripheral other) {
        // Two peripherals are equal only when they wrap the same block entity instance.
        return other instanceof RadarAltimeterPeripheral peripheral && peripheral.sensor == sensor;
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
    public Map<String, Object> getReading() {
        return toLua(sensor.reading());
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getOutputConfiguration() {
        return SensorOutputLua.configuration(sensor.outputConfig());
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getOutputs() {
        return SensorOutputLua.outputs(sensor.outputLevels());
    }

    @LuaFunction(mainThread = true)
    public boolean setOutputRange(String channel, int min, int max) {
        // Any channel name other than "altitude" returns false without calling the sensor.
        return "altitude".equals(channel)
                && sensor.setOutputRange(SensorOutputConfig.Channel.ALTITUDE, min, max);
    }

    @LuaFunction(mainThread = true)
    public boolean setOutputMode(String mode) {
        return sensor.setOutputMode(mode);
    }

    @LuaFunction(mainThread = true)
    public boolean setLinkFrequencies(
            String channel,
            Map<?, ?> first,
            Map<?, ?> second) {
        if (!"altitude".equals(channel)) {
            return false;
        }
        // Both tables are converted first; if either gives null, the call returns false and the
        // sensor is left unchanged.
        ItemStack firstFrequency = SensorOutputLua.frequency(first);
        ItemStack secondFrequency = SensorOutputLua.frequency(second);
        return firstFrequency != null && secondFrequency != null
                && sensor.setLinkFrequencies(
                        SensorOutputConfig.Channel.ALTITUDE, firstFrequency, secondFrequency);
    }

    @Override
    public void publishReading(SensorReading<Double> reading) {
        // One snapshot is built and shared by every computer for this event.
        Map<String, Object> snapshot = toLua(reading);
        for (IComputerAccess computer : computers) {
            computer.queueEvent(EVENT_NAME, computer.getAttachmentName(), snapshot);
        }
    }

    @Override
    public void publishOutputConfiguration() {
        Map<String, Object> value = SensorOutputLua.configuration(sensor.outputConfig());
        // The configuration is read from the sensor at publish time rather than passed in.
        publishEvent(OUTPUT_CONFIG_EVENT, value);
    }

    @Override
    public void publishOutputs() {
        publishEvent(OUTPUT_EVENT, SensorOutputLua.outputs(sensor.outputLevels()));
    }

    private void publishEvent(String event, Map<String, Object> value) {
        for (IComputerAccess computer : computers) {
            computer.queueEvent(event, computer.getAttachmentName(), value);
        }
    }

    /**
     * Status becomes the lower-case enum name, so VALID gives "valid". "value" appears only when
     * present, so an unavailable reading has just status, unit and gameTime. Map.copyOf returns an
     * unmodifiable copy.
     */
    public static Map<String, Object> toLua(SensorReading<Double> reading) {
        Map<String, Object> snapshot = new HashMap<>();
        snapshot.put("status", reading.status().name().toLowerCase(Locale.ROOT));
        reading.value().ifPresent(value -> snapshot.put("value", value));
        snapshot.put("unit", reading.unit());
        snapshot.put("gameTime", reading.gameTime());
        return Map.copyOf(snapshot);
    }
}

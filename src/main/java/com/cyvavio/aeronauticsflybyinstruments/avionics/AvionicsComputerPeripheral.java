/*
 * Exposes an avionics computer block entity to ComputerCraft computers: Lua functions read status,
 * sensors, alerts and configuration, and change sensitivity and inhibits, by delegating to the
 * block entity. The PeripheralEvents.Computer callbacks queue events to every attached computer,
 * with that computer's attachment name as the first argument. Attached computers are kept in a
 * concurrent set that attach and detach maintain and that the publish loops read. Enums and
 * readings are turned into immutable maps and lists that use lowercase names and channel ids, so
 * Lua code sees only strings, numbers, booleans and tables.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AvionicsComputerPeripheral implements IPeripheral, PeripheralEvents.Computer {
    /** ComputerCraft type identifier exposed to Lua programs. */
    public static final String TYPE = "avionics_computer";
    /** Snapshot event queued when alert readings change. */
    public static final String ALERT_EVENT = "avionics_alert_changed";
    /** Snapshot event queued when sensors change. */
    public static final String SENSORS_EVENT = "avionics_sensors_changed";
    /** Snapshot event queued on status changes. */
    public static final String STATUS_EVENT = "avionics_status_changed";
    /** Snapshot event queued when sensitivity or inhibits change. */
    public static final String CONFIGURATION_EVENT = "avionics_configuration_changed";
    /** Payload: peripheral name, previous state, current state. */
    public static final String GPWS_STATE_EVENT = "gpws_state_changed";
    /** Payload: peripheral name, alert id, previous severity, current severity. */
    public static final String GPWS_ALERT_EVENT = "gpws_alert_changed";

    /**
     * The single backing block entity; every Lua call and every snapshot reads from or writes to
     * it.
     */
    private final AvionicsComputerBlockEntity computer;
    /**
     * A concurrent set lets attach and detach run while a publish loop iterates, without a
     * ConcurrentModificationException; a computer that attaches twice is stored once.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();

    public AvionicsComputerPeripheral(AvionicsComputerBlockEntity computer) {
        this.computer = computer;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Object getTarget() {
        return computer;
    }

    @Override
    public boolean equals(IPeripheral other) {
        // Equal only when both peripherals wrap the same block entity instance, compared by
        // identity.
        return other instanceof AvionicsComputerPeripheral peripheral && peripheral.computer == computer;
    }

    @Override
    public void attach(IComputerAccess computer) {
        computers.add(computer);
    }

    @Override
    public void detach(IComputerAccess computer) {
        computers.remove(computer);
    }

    /**
     * mainThread = true makes ComputerCraft run each of these calls on the server thread, so the
     * block entity is read and changed from the game thread.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getStatus() {
        return computer.statusSnapshot();
    }

    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getSensors() {
        return describeSensors(computer.sensors());
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getAlerts() {
        return describeAlerts(computer.evaluation().alerts(), computer.evaluation().reasons());
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getConfiguration() {
        return configurationSnapshot();
    }

    @LuaFunction(mainThread = true)
    public boolean test() {
        return computer.startTest();
    }

    @LuaFunction(mainThread = true)
    public boolean setSensitivity(String value) {
        // The name is upper-cased and matched against GpwsSensitivity constants; a null or unknown
        // name returns false without calling the block entity.
        return parse(GpwsSensitivity.class, value).map(computer::setSensitivity).orElse(false);
    }

    @LuaFunction(mainThread = true)
    public boolean setInhibited(String function, boolean inhibited) {
        // "all" in any letter case goes to setAllInhibited; any other name must match an
        // AlertChannel, so "pull_up" resolves to PULL_UP, while an unknown name returns false.
        if (function != null && "all".equalsIgnoreCase(function)) return computer.setAllInhibited(inhibited);
        return parse(AlertChannel.class, function)
            .map(channel -> computer.setInhibited(channel, inhibited)).orElse(false);
    }

    @LuaFunction(mainThread = true)
    public Object getInhibited(Optional<String> function) throws LuaException {
        // With no argument, returns channel id to inhibited flag, only for channels that
        // GpwsConfiguration.inhibitable accepts.
        if (function.isEmpty()) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (AlertChannel channel : AlertChannel.values()) {
                if (GpwsConfiguration.inhibitable(channel))
                    result.put(channel.id(), computer.configuration().inhibited(channel));
            }
            return Map.copyOf(result);
        }
        String target = function.get();
        // True only if every inhibitable channel is inhibited; if no channel is inhibitable, the
        // loop never returns false and the result is true.
        if ("all".equalsIgnoreCase(target)) {
            for (AlertChannel channel : AlertChannel.values()) {
                if (GpwsConfiguration.inhibitable(channel)
                        && !computer.configuration().inhibited(channel)) return false;
            }
            return true;
        }
        // Unlike setInhibited, an unknown name raises a Lua error here, and a known channel's flag
        // is read even if it is not inhibitable.
        AlertChannel channel = parse(AlertChannel.class, target)
            .orElseThrow(() -> new LuaException("Unknown GPWS function: " + target));
        return computer.configuration().inhibited(channel);
    }

    @Override
    public void publishAlertsChanged(Map<AlertChannel, AlertReading> changed, Map<AlertChannel, String> reasons) {
        // Only the readings passed in are described, so the event carries the changed channels
        // rather than the full alert set.
        publish(ALERT_EVENT, describeAlerts(changed, reasons));
    }

    @Override
    public void publishSensorsChanged() {
        publish(SENSORS_EVENT, describeSensors(computer.sensors()));
    }

    @Override
    public void publishStatusChanged() {
        publish(STATUS_EVENT, computer.statusSnapshot());
    }

    @Override
    public void publishConfigurationChanged() {
        publish(CONFIGURATION_EVENT, configurationSnapshot());
    }

    @Override
    public void publishGpwsStateChanged(String previousState, String currentState) {
        // The GPWS events pass plain string arguments rather than a snapshot map.
        for (IComputerAccess attached : computers) {
            attached.queueEvent(GPWS_STATE_EVENT, attached.getAttachmentName(), previousState, currentState);
        }
    }

    @Override
    public void publishGpwsAlertChanged(String functionId, String previousSeverity, String currentSeverity) {
        for (IComputerAccess attached : computers) {
            attached.queueEvent(GPWS_ALERT_EVENT,
                    attached.getAttachmentName(), functionId, previousSeverity, currentSeverity);
        }
    }

    /**
     * Inhibited ids are sorted for a stable order: a set holding SINK_RATE and BANK_ANGLE becomes
     * [bank_angle, sink_rate].
     */
    public Map<String, Object> configurationSnapshot() {
        List<String> inhibited = computer.configuration().inhibitedChannels().stream()
            .map(AlertChannel::id).sorted().toList();
        return Map.of(
            "sensitivity", lower(computer.configuration().sensitivity()),
            "inhibited", inhibited);
    }

    /**
     * Each computer receives its own attachment name followed by the same shared snapshot object.
     */
    private void publish(String event, Object snapshot) {
        for (IComputerAccess attached : computers) {
            attached.queueEvent(event, attached.getAttachmentName(), snapshot);
        }
    }

    /** Converts alert readings to stable Lua-friendly fields. */
    public static Map<String, Object> describeAlerts(
            Map<AlertChannel, AlertReading> alerts,
            Map<AlertChannel, String> reasons) {
        // Map.copyOf rejects null keys and values, so every map value in alerts must be a non-null
        // reading.
        Map<String, Object> result = new HashMap<>();
        alerts.forEach((channel, reading) ->
                result.put(channel.id(), describe(reading, reasons.get(channel))));
        return Map.copyOf(result);
    }

    /** Converts one reading into a stable Lua-friendly map. */
    public static Map<String, Object> describe(AlertReading reading, String reason) {
        Map<String, Object> result = new HashMap<>();
        result.put("state", lower(reading.state()));
        result.put("severity", lower(reading.severity()));
        result.put("gameTime", reading.gameTime());
        // The reason key is left out when absent, because Map.copyOf would reject a null value.
        if (reason != null) result.put("reason", reason);
        return Map.copyOf(result);
    }

    /**
     * Converts the sensor snapshot to a Lua-friendly list. The value and issue fields are omitted
     * when absent.
     */
    public static List<Map<String, Object>> describeSensors(List<AvionicsSensor> sensors) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (AvionicsSensor sensor : sensors) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("type", sensor.type());
            entry.put("role", sensor.role());
            entry.put("x", sensor.x());
            entry.put("y", sensor.y());
            entry.put("z", sensor.z());
            entry.put("status", sensor.status());
            entry.put("unit", sensor.unit());
            // Map.copyOf rejects nulls, so type, role, status and unit must be non-null; value
            // appears only when present, and issue only when non-empty.
            sensor.value().ifPresent(value -> entry.put("value", value));
            if (!sensor.issue().isEmpty()) entry.put("issue", sensor.issue());
            result.add(Map.copyOf(entry));
        }
        return List.copyOf(result);
    }

    public static boolean alertStateChanged(AlertReading previous, AlertReading updated) {
        // Gives peripheral callers the same change rule as AlertReading.
        return AlertReading.stateChanged(previous, updated);
    }

    private static <E extends Enum<E>> Optional<E> parse(Class<E> type, String value) {
        // A null name yields empty instead of an exception.
        if (value == null) return Optional.empty();
        try {
            // Locale.ROOT keeps upper-casing independent of the server locale; Enum.valueOf throws
            // IllegalArgumentException for an unknown name, which becomes empty.
            return Optional.of(Enum.valueOf(type, value.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    private static String lower(Enum<?> value) {
        // Lowercase constant name for Lua output, the reverse of parse: WARNING becomes "warning".
        return value.name().toLowerCase(Locale.ROOT);
    }
}

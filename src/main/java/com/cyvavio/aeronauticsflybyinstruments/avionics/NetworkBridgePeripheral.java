/*
 * Computer peripheral that exposes the avionics network seen from one bridge block. The first
 * attached computer registers it with the network manager, and the last detach or a bridge unload
 * unregisters it. lastSnapshot is a baseline: it is set to null whenever registration starts or
 * ends, set again by ensureBaseline or the first status query, and then compared on each refresh.
 * When the compared snapshot differs, an avionics_network_changed event is queued on every
 * attached computer.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;

public final class NetworkBridgePeripheral
        implements IPeripheral, PeripheralEvents.Bridge {

    private final NetworkBridgeBlockEntity bridge;
    /**
     * A concurrent set, because the loops over it run without the lock; attach, detach and unload
     * still lock it so that the membership change and the registration step happen together.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();
    /**
     * A null value means no baseline has been taken yet, and the next snapshot becomes the
     * baseline without raising an event.
     */
    private volatile NetworkSnapshot lastSnapshot;

    public NetworkBridgePeripheral(NetworkBridgeBlockEntity bridge) {
        this.bridge = bridge;
    }

    @Override
    public String getType() {
        return "avionics_network_bridge";
    }

    @Override
    public Object getTarget() {
        return bridge;
    }

    @Override
    public boolean equals(IPeripheral other) {
        return other instanceof NetworkBridgePeripheral peripheral && peripheral.bridge == bridge;
    }

    @Override
    public void attach(IComputerAccess computer) {
        synchronized (computers) {
            // Only the change from zero computers to one registers the peripheral, so extra
            // computers just join the set.
            boolean first = computers.isEmpty();
            computers.add(computer);
            if (!first) {
                return;
            }

            Level level = bridge.getLevel();
            if (level == null) {
                // With no level there is nothing to register, so the baseline is a fixed
                // disconnected snapshot.
                lastSnapshot = NetworkSnapshot.disconnected();
            } else {
                // Clearing the baseline here makes sure the first snapshot taken after
                // registration does not fire a change event.
                lastSnapshot = null;
                AvionicsNetworkManager.register(this, level);
            }
        }
    }

    @Override
    public void detach(IComputerAccess computer) {
        synchronized (computers) {
            computers.remove(computer);
            // Only the last detach unregisters and drops the baseline.
            if (computers.isEmpty()) {
                lastSnapshot = null;
                AvionicsNetworkManager.unregister(this, bridge.getLevel());
            }
        }
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getNetworkStatus() {
        return describe(currentSnapshot());
    }

    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getConnectedDevices() {
        NetworkSnapshot current = currentSnapshot();
        Level level = bridge.getLevel();
        // Joined-table devices are added only for a connected network in a loaded level; otherwise
        // the snapshot's own device list is returned.
        List<NetworkDevice> devices = level != null
                && current.status() == NetworkStatus.CONNECTED
                ? AvionicsNetworkManager.withJoinedTables(
                        level, bridge.getBlockPos(), current.devices())
                : current.devices();
        return devices.stream().map(NetworkBridgePeripheral::describeDevice).toList();
    }

    @LuaFunction(mainThread = true)
    public List<Map<String, Object>> getSignals() {
        Level level = bridge.getLevel();
        // Without a level there are no signals to report, so the list is empty.
        if (level == null) return List.of();
        return AvionicsNetworkManager.connectedSignals(level, bridge.getBlockPos())
                .stream()
                .map(NetworkBridgePeripheral::describeSignal)
                .toList();
    }

    @Override
    public void ensureBaseline() {
        // Takes a baseline only when some computer is attached and none exists yet, and never
        // queues an event.
        if (!computers.isEmpty() && lastSnapshot == null) {
            lastSnapshot = snapshot();
        }
    }

    @Override
    public void refreshNetworkAndNotify() {
        // Skips the discovery work while no computer is listening.
        if (!computers.isEmpty()) {
            publishIfChanged(snapshot());
        }
    }

    @Override
    public void onBridgeUnloaded() {
        synchronized (computers) {
            lastSnapshot = null;
            AvionicsNetworkManager.unregister(this, bridge.getLevel());
        }
    }

    public void publishIfChanged(NetworkSnapshot updated) {
        NetworkSnapshot previous = lastSnapshot;
        lastSnapshot = updated;
        // The first snapshot after a reset, or one equal to the previous one, is stored without
        // sending an event. For example, a change from connected to incomplete sends one event
        // carrying the new status map.
        if (previous == null || previous.equals(updated)) return;
        Map<String, Object> state = describe(updated);
        for (IComputerAccess computer : computers) {
            computer.queueEvent("avionics_network_changed",
                    computer.getAttachmentName(), state);
        }
    }

    private NetworkSnapshot currentSnapshot() {
        NetworkSnapshot current = snapshot();
        // A status query can also supply the missing baseline, so a later refresh has something to
        // compare against.
        if (!computers.isEmpty() && lastSnapshot == null) {
            lastSnapshot = current;
        }
        return current;
    }

    private NetworkSnapshot snapshot() {
        return AvionicsNetworkManager.snapshot(bridge.getLevel(), bridge.getBlockPos());
    }

    private static Map<String, Object> describe(NetworkSnapshot snapshot) {
        // Status names are sent lowercased, so CONNECTED becomes "connected"; "connected" is true
        // only for that status.
        return Map.of(
                "status", snapshot.status().name().toLowerCase(java.util.Locale.ROOT),
                "connected", snapshot.status() == NetworkStatus.CONNECTED,
                "complete", snapshot.complete(),
                "endpointCount", snapshot.endpointCount(),
                "wireCount", snapshot.wireCount());
    }

    static Map<String, Object> describeSignal(AvionicsNetworkManager.ConnectedSignal signal) {
        NetworkDevice device = signal.device();
        SensorReading<?> reading = signal.channel().reading();
        // The channel metadata is copied first, so the standard keys put after it replace any
        // metadata entries with the same name.
        Map<String, Object> result = new HashMap<>(signal.channel().metadata());
        result.put("name", signal.channel().name());
        result.put("type", device.type());
        result.put("x", device.x());
        result.put("y", device.y());
        result.put("z", device.z());
        result.put(
                "status",
                reading.status().name().toLowerCase(Locale.ROOT));
        // The "value" key is left out entirely when the reading has no value.
        reading.value().ifPresent(value -> result.put("value", value));
        result.put("unit", reading.unit());
        result.put("gameTime", reading.gameTime());
        return Map.copyOf(result);
    }

    private static Map<String, Object> describeDevice(NetworkDevice device) {
        Map<String, Object> result = new HashMap<>();
        result.put("type", device.type());
        result.put("x", device.x());
        result.put("y", device.y());
        result.put("z", device.z());
        return Map.copyOf(result);
    }
}

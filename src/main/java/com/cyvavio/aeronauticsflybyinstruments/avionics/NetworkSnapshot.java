/*
 * Result of one network discovery: its status, endpoint count, device list and wire count. Devices
 * are sorted by x, then y, then z, then type, so two discoveries of the same network compare equal
 * whatever order the traversal found them in.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Comparator;
import java.util.List;

public record NetworkSnapshot(
        NetworkStatus status,
        int endpointCount,
        List<NetworkDevice> devices,
        int wireCount) {
    public NetworkSnapshot {
        devices = devices.stream().sorted(Comparator.comparingInt(NetworkDevice::x)
                        .thenComparingInt(NetworkDevice::y)
                        .thenComparingInt(NetworkDevice::z)
                        .thenComparing(NetworkDevice::type))
                .toList();
    }

    /**
     * Shorter constructor that records zero wires.
     */
    public NetworkSnapshot(NetworkStatus status, int endpointCount, List<NetworkDevice> devices) {
        this(status, endpointCount, devices, 0);
    }

    public boolean complete() {
        // Incomplete and limit-exceeded results are the ones where the network was not fully seen.
        return status == NetworkStatus.CONNECTED || status == NetworkStatus.DISCONNECTED;
    }

    public static NetworkSnapshot disconnected() {
        return new NetworkSnapshot(NetworkStatus.DISCONNECTED, 0, List.of());
    }
}

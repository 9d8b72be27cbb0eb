/*
 * Reduces alert readings, network state and test mode to one status level and the channel behind
 * it. Test mode wins outright; then active WARNING readings, then active CAUTION readings, each
 * scanned in PRIORITY order; then INOP for a network that is not connected or an active
 * SENSOR_FAIL; otherwise NORMAL.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Highest-priority computer state derived from alerts, network state and testing. */
public record AvionicsComputerStatus(Level level, AlertChannel channel) {
    public enum Level {
        NORMAL,
        CAUTION,
        WARNING,
        INOP,
        TEST;

        public String id() { return name().toLowerCase(Locale.ROOT); }
        /**
         * TEST uses the warning screen styling while id() still reports "test".
         */
        public String screen() { return this == TEST ? "warning" : id(); }
    }

    /**
     * Precedence among channels of equal severity; SENSOR_FAIL is absent and checked only after
     * both passes.
     */
    public static final List<AlertChannel> PRIORITY = List.of(
            AlertChannel.PULL_UP, AlertChannel.TERRAIN, AlertChannel.TOO_LOW,
            AlertChannel.SINK_RATE, AlertChannel.DONT_SINK, AlertChannel.BANK_ANGLE);

    public static AvionicsComputerStatus of(
            Map<AlertChannel, AlertReading> alerts, NetworkStatus network, boolean testing) {
        if (testing) return new AvionicsComputerStatus(Level.TEST, null);
        // Example: TERRAIN active at CAUTION and BANK_ANGLE active at WARNING give WARNING for
        // BANK_ANGLE, because severity is checked before channel order.
        for (AlertSeverity severity : List.of(AlertSeverity.WARNING, AlertSeverity.CAUTION)) {
            for (AlertChannel channel : PRIORITY) {
                AlertReading reading = alerts.get(channel);
                if (reading != null && reading.state() == AlertState.ACTIVE
                        && reading.severity() == severity) {
                    return new AvionicsComputerStatus(
                        severity == AlertSeverity.WARNING ? Level.WARNING : Level.CAUTION, channel);
                }
            }
        }
        AlertReading inop = alerts.get(AlertChannel.SENSOR_FAIL);
        if (network != NetworkStatus.CONNECTED
                || (inop != null && inop.state() == AlertState.ACTIVE)) {
            return new AvionicsComputerStatus(Level.INOP, AlertChannel.SENSOR_FAIL);
        }
        return new AvionicsComputerStatus(Level.NORMAL, null);
    }

    /**
     * Empty string for TEST and NORMAL, which carry no channel.
     */
    public String channelId() { return channel == null ? "" : channel.id(); }
}

/*
 * Stateless helpers that rank alert readings, decide actuation against a minimum rank, and turn
 * rank and volume into buzzer timing and sound gain. Ranks from severity and maximum feed active,
 * hasNewOrEscalated and buzzerInterval, and fromRank maps a rank back to a severity.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertSeverity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertState;

import java.util.Collection;
import java.util.Map;

/**
 * Pure alert presentation and actuation logic shared by panel modules:
 * severity ranks (0 = none, 1..3), buzzer intervals and audible falloff.
 */
public final class PanelAlertLogic {

    private PanelAlertLogic() { }

    public static int severity(AlertReading reading) {
        // Null or non-ACTIVE readings rank 0, so they never pass active, whose minimum is at least
        // 1.
        if (reading == null || reading.state() != AlertState.ACTIVE) return 0;
        return switch (reading.severity()) {
            case ADVISORY -> 1;
            case CAUTION -> 2;
            case WARNING -> 3;
        };
    }

    public static int maximum(Collection<AlertReading> readings) {
        // An empty collection yields 0.
        return readings.stream().mapToInt(PanelAlertLogic::severity).max().orElse(0);
    }

    /** Exact minimum actuation threshold; inactive whenever actual < minimum. */
    public static boolean active(int actual, int minimum) {
        return minimum >= 1 && minimum <= 3 && actual >= minimum;
    }

    /** Whether any alert is newly active or has risen in severity. */
    public static boolean hasNewOrEscalated(Map<String, Integer> current,
                                            Map<String, Integer> previous) {
        // Keys missing from previous count as 0, so a new alert at rank 1 counts; keys found only
        // in previous, such as cleared alerts, are ignored.
        return current.entrySet().stream().anyMatch(entry ->
                entry.getValue() > previous.getOrDefault(entry.getKey(), 0));
    }

    public static int buzzerInterval(int severity) {
        // A higher rank gives a shorter interval; any other rank, including 0, gives 0.
        return switch (severity) {
            case 1 -> 40;
            case 2 -> 20;
            case 3 -> 10;
            default -> 0;
        };
    }

    /** Module volume is percentage of a 16-block audible radius. */
    public static double audibleRadius(int volumePercent) {
        if (volumePercent < 0 || volumePercent > 100) {
            throw new IllegalArgumentException("Volume must be 0..100");
        }
        return 16.0 * volumePercent / 100.0;
    }

    public static float audibleGain(int volumePercent, double distance) {
        double radius = audibleRadius(volumePercent);
        if (radius == 0.0 || !Double.isFinite(distance) || distance < 0.0
                || distance >= radius) {
            return 0f;
        }
        // Gain falls linearly to zero at the radius: volume 50 gives radius 8, and at distance 4
        // the falloff is 0.5, so the gain is 0.25.
        double falloff = 1.0 - (distance / radius);
        return (float) (volumePercent / 100.0 * falloff);
    }

    public static AlertSeverity fromRank(int rank) {
        return switch (rank) {
            case 1 -> AlertSeverity.ADVISORY;
            case 2 -> AlertSeverity.CAUTION;
            case 3 -> AlertSeverity.WARNING;
            // Ranks outside 1..3 return null, so callers must handle a missing severity.
            default -> null;
        };
    }
}

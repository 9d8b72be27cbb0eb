/*
 * Holds one channel's evaluated state and severity at a game tick, refuses null enum parts, and
 * offers the change test between two readings.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Objects;

/** One timestamped alert reading. */
public record AlertReading(
        AlertChannel channel,
        AlertState state,
        AlertSeverity severity,
        long gameTime
) {
    public AlertReading {
        Objects.requireNonNull(channel, "channel");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(severity, "severity");
    }

    /**
     * A null previous reading always counts as a change, and gameTime is ignored; updated must be
     * non-null whenever previous is.
     */
    public static boolean stateChanged(AlertReading previous, AlertReading updated) {
        return previous == null
                || previous.state() != updated.state()
                || previous.severity() != updated.severity();
    }
}

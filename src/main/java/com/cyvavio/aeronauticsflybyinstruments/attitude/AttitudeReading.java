/*
 * Holds one immutable attitude sample with a status, angles, rates and the game time it was taken.
 * The Status enum says whether the numbers can be used.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import java.util.Locale;

/**
 * An attitude sample. Values are only meaningful while {@link #status} is not
 * {@link Status#UNAVAILABLE}.
 */
public record AttitudeReading(Status status, double pitch, double roll, double heading,
                              double turnRate, double verticalSpeed, double slip, long gameTime) {
    public enum Status {
        VALID,
        DEGRADED,
        GROUND,
        UNAVAILABLE;

        /**
         * Locale.ROOT keeps the lowercase status text the same whatever the default locale is.
         * Scripts rely on values such as "valid" and "unavailable".
         */
        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * All numeric fields are zero. Only the status and the time carry meaning.
     */
    public static AttitudeReading unavailable(final long gameTime) {
        return new AttitudeReading(Status.UNAVAILABLE, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, gameTime);
    }

    public boolean hasValues() {
        return this.status != Status.UNAVAILABLE;
    }
}

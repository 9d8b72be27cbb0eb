/*
 * Turns a current and a last-valid radio-altimeter reading into a clearance, a no-terrain hint or
 * a fault, checked in that priority order.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.OptionalDouble;

/** Radio-altimeter state for the GPWS: a fresh clearance, a no-terrain-below hint when the last valid reading was
 *  near maximum range, or a fault. */
record GpwsAltimeterReading(OptionalDouble clearance, boolean noTerrainBelow, boolean fault) {
    /**
     * With maximumRange 100, a last valid reading from 90 to 100 counts as near the limit.
     */
    private static final double NEAR_RANGE_LIMIT = 0.90;

    static GpwsAltimeterReading resolve(SensorReading<Double> reading, SensorReading<Double> lastValid, SensorAvailability availability,
            int maximumRange, long now, long maximumAge) {
        // A sensor that is not operating, or a FAILED reading, gives a fault with no clearance.
        if (!availability.isOperating(now, maximumAge) || reading.status() == ReadingStatus.FAILED)
            return new GpwsAltimeterReading(OptionalDouble.empty(), false, true);
        // Fresh means not from the future and at most maximumAge old: with now 200 and maximumAge
        // 20, time 185 is fresh and time 170 is not.
        boolean fresh = reading.gameTime() <= now && now - reading.gameTime() <= maximumAge;
        if (fresh && reading.status() == ReadingStatus.VALID) {
            double altitude = reading.value().orElse(Double.NaN);
            // A NaN, infinite or negative altitude from a valid fresh reading counts as a fault.
            return Double.isFinite(altitude) && altitude >= 0.0
                    ? new GpwsAltimeterReading(OptionalDouble.of(altitude), false, false)
                    : new GpwsAltimeterReading(OptionalDouble.empty(), false, true);
        }
        // A stale or non-valid reading gives no clearance and no fault. Only the hint is taken
        // from the last valid reading.
        double groundFree = lastValid.value().orElse(Double.NaN);
        boolean near = lastValid.status() == ReadingStatus.VALID && lastValid.gameTime() <= now && Double.isFinite(groundFree)
                && groundFree >= maximumRange * NEAR_RANGE_LIMIT && groundFree <= maximumRange;
        return new GpwsAltimeterReading(OptionalDouble.empty(), near, false);
    }
}

/*
 * A sensor's last reported operating flag and the game time it was reported at, which can be
 * published as a boolean "sensor.available" channel.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public record SensorAvailability(boolean operating, long gameTime) {
    public static final String CHANNEL = "sensor.available";
    public static final SensorAvailability UNKNOWN = new SensorAvailability(false, -1L);

    public boolean isOperating(long now, long maxAge) {
        // Counts as operating only if the report is not in the future and is at most maxAge old.
        // For example, a report at 100 with maxAge 5 holds up to time 105 and lapses at 106;
        // UNKNOWN never counts as operating.
        return operating && gameTime >= 0L && gameTime <= now && now - gameTime <= maxAge;
    }

    public AvionicsDataChannel<Boolean> channel(long now, long maxAge) {
        // The reading is always VALID; its value says whether the sensor is operating at now.
        return new AvionicsDataChannel<>(
                CHANNEL,
                SensorReading.valid(isOperating(now, maxAge), "boolean", gameTime));
    }
}

/*
 * Tracks a sensor's availability over time: each tick stamps the current time, and the last sample
 * decides whether that stamp says operating.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public final class SensorHeartbeat {
    private SensorAvailability availability = SensorAvailability.UNKNOWN;
    private boolean failed;

    public SensorAvailability snapshot() { return availability; }

    public void tick(long gameTime) {
        availability = new SensorAvailability(!failed, gameTime);
    }

    public void sampled(ReadingStatus status, long gameTime) {
        // A failure stays in place across later ticks until a sample with another status clears
        // it.
        failed = status == ReadingStatus.FAILED;
        tick(gameTime);
    }

    /**
     * Resets to UNKNOWN; the failed flag is kept, so the next tick still reports it.
     */
    public void invalidate() { availability = SensorAvailability.UNKNOWN; }
}

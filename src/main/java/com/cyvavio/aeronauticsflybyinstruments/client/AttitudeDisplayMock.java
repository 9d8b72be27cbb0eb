/*
 * Produces a repeatable OK-status state from elapsed seconds using slow sine waves, with both
 * tapes full so speed and altitude show side by side.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

/** Smooth sample flight for previewing the display. */
final class AttitudeDisplayMock {
    private AttitudeDisplayMock() {
    }

    static AttitudeDisplayState sample(double seconds) {
        // Pitch swings -3..15 degrees, roll ±24, and altitude 80..220 blocks.
        double pitch = 6 + 9 * Math.sin(seconds * 0.45);
        double roll = 24 * Math.sin(seconds * 0.3);
        double blocks = 150 + 70 * Math.sin(seconds * 0.2);
        return new AttitudeDisplayState(AttitudeDisplayState.Status.OK,
                pitch, roll, blocks, speed(seconds), 1f, 1f);
    }

    /** Sample speed for the preview. */
    static double speed(double seconds) {
        return 24 + 6 * Math.sin(seconds * 0.25) + 2 * Math.sin(seconds * 0.9);
    }
}

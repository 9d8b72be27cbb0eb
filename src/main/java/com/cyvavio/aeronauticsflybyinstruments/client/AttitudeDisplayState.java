/*
 * Immutable inputs for one frame: the status selects normal, amber-flag or no-data drawing, and
 * the two tape fills set each reading's band height.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

/** Everything the attitude display draws. */
record AttitudeDisplayState(
        Status status,
        double pitchDegrees,
        double rollDegrees,
        double aglBlocks,
        double speed,
        float altitudeTape,
        float speedTape
) {
    enum Status {
        OK,
        DEGRADED,
        /** No attitude available; drawn as a red ATT flag. */
        NO_DATA
    }

    AttitudeDisplayState withStatus(Status next) {
        return new AttitudeDisplayState(next, pitchDegrees, rollDegrees,
                aglBlocks, speed, altitudeTape, speedTape);
    }

    /**
     * The speed parameter is the speed tape fill; the speed reading keeps this.speed.
     */
    AttitudeDisplayState withTapes(float altitude, float speed) {
        return new AttitudeDisplayState(status, pitchDegrees, rollDegrees,
                aglBlocks, this.speed, altitude, speed);
    }
}

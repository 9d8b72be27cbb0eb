/*
 * Holds the latest target values from accept and the shown values that advance moves toward them
 * each frame. Pitch, roll, agl and speed ease exponentially, while the tapes slide linearly
 * between hidden (0) and shown (1). The first sample, or the first after a no-data or stale
 * period, sets the shown values straight to the targets instead of easing.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeMath;

/**
 * Smooths incoming attitude samples for a display and reports no data once
 * no sample has arrived for longer than the stale time of advanced seconds.
 */
final class AttitudeDisplayFeed {
    static final double SMOOTHING_SECONDS = 0.08;
    /** Time for a tape to slide fully in or out. */
    static final double TAPE_SECONDS = 0.25;
    static final double STALE_SECONDS = 3.0;

    private AttitudeDisplayState.Status status = AttitudeDisplayState.Status.NO_DATA;
    private double targetPitch;
    private double targetRoll;
    private double targetAgl = Double.NaN;
    private double targetSpeed = Double.NaN;
    private boolean altitudeWanted;
    private boolean speedWanted;

    private double pitch;
    private double roll;
    private double agl = Double.NaN;
    private double speed = Double.NaN;
    private float altitudeTape;
    private float speedTape;
    /**
     * Starts infinite so the feed counts as stale until the first sample arrives.
     */
    private double sinceSample = Double.POSITIVE_INFINITY;
    private boolean live;

    void accept(AttitudeDisplayState.Status next, double pitch, double roll, double agl,
            boolean altitudeTape, double speed, boolean speedTape) {
        // The snap rule is checked against the previous status and sample age, before they are
        // overwritten below.
        boolean snap = !live || status == AttitudeDisplayState.Status.NO_DATA || sinceSample > STALE_SECONDS;
        status = next;
        targetPitch = pitch;
        targetRoll = roll;
        targetAgl = agl;
        targetSpeed = speed;
        altitudeWanted = altitudeTape;
        speedWanted = speedTape;
        sinceSample = 0.0;
        live = true;

        if (snap) {
            this.pitch = pitch;
            this.roll = roll;
            this.agl = agl;
            this.speed = speed;
            this.altitudeTape = altitudeTape ? 1.0f : 0.0f;
            this.speedTape = speedTape ? 1.0f : 0.0f;
        }
    }

    AttitudeDisplayState advance(double seconds) {
        sinceSample += seconds;
        // Returns the shared NO_DATA constant and leaves the shown values untouched.
        if (!live || status == AttitudeDisplayState.Status.NO_DATA || sinceSample > STALE_SECONDS) return NO_DATA;

        // Frame-rate independent easing: 0.016 s gives 1 - exp(-0.2), about 0.18 of the remaining
        // gap.
        double blend = 1.0 - Math.exp(-seconds / SMOOTHING_SECONDS);
        pitch += (targetPitch - pitch) * blend;
        // Roll is moved by the shortestDelta offset and then wrapped with wrapDegrees, instead of
        // subtracting the angles directly.
        roll = AttitudeMath.wrapDegrees(roll + AttitudeMath.shortestDelta(roll, targetRoll) * blend);
        // If either value is NaN the target is taken as it is, so a value that appears or
        // disappears does not ease from or into NaN.
        agl = Double.isNaN(targetAgl) || Double.isNaN(agl) ? targetAgl : agl + (targetAgl - agl) * blend;
        speed = Double.isNaN(targetSpeed) || Double.isNaN(speed) ? targetSpeed : speed + (targetSpeed - speed) * blend;

        // For example 0.05 s gives a step of 0.2, so a tape takes five such frames to slide fully
        // in or out.
        float step = (float) (seconds / TAPE_SECONDS);
        altitudeTape = altitudeWanted ? Math.min(1.0f, altitudeTape + step) : Math.max(0.0f, altitudeTape - step);
        speedTape = speedWanted ? Math.min(1.0f, speedTape + step) : Math.max(0.0f, speedTape - step);
        return new AttitudeDisplayState(status, pitch, roll, agl, speed, altitudeTape, speedTape);
    }

    static final AttitudeDisplayState NO_DATA = new AttitudeDisplayState(
            AttitudeDisplayState.Status.NO_DATA, 0, 0, Double.NaN, Double.NaN, 0, 0);
}

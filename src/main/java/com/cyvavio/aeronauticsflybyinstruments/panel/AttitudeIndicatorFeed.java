/*
 * Pure decision logic with no world access: callers pass one record per attitude reference unit,
 * altimeter and velocity sensor, and resolve scans each list once to pick a source and derive a
 * Link for each channel. Sample bundles status, links, angles, height, speed and tape flags.
 * differsFrom compares two samples with step thresholds, so small drifts count as unchanged. Pitch
 * and roll come only from the chosen attitude reading, and a missing attitude source forces
 * NO_DATA even when altitude or speed data exist.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeMath;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;

import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

/**
 * Resolves attitude, altimeter and speed sources into one Attitude Indicator sample. The nearest
 * usable attitude and speed sources are chosen, and the lowest usable altimeter height. Missing
 * altimeter or speed data is reported as NaN, never as zero.
 */
public final class AttitudeIndicatorFeed {
    /**
     * id gives the lower-case name; for example, DEGRADED becomes "degraded".
     */
    public enum Status { OK, DEGRADED, NO_DATA;
        public String id() { return this.name().toLowerCase(java.util.Locale.ROOT); }
    }

    public enum Link { OK, NO_NETWORK, NONE, OTHER_VESSEL, STALE;
        public String id() { return this.name().toLowerCase(java.util.Locale.ROOT); }

        /**
         * Decodes an ordinal and falls back to NO_NETWORK when it is out of range: of(2) gives
         * NONE, while of(-1) or of(5) gives NO_NETWORK.
         */
        public static Link of(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? NO_NETWORK : values()[ordinal];
        }
    }

    /** One attitude reference unit, including whether it is on the same vessel. */
    public record AttitudeSource(long distanceSquared, boolean sameVessel, boolean fresh,
                                 AttitudeReading reading) {
        boolean usable() {
            return this.sameVessel && this.fresh && this.reading.hasValues();
        }
    }

    /** One altimeter; it counts as usable even without a height value. */
    public record AltimeterSource(boolean sameVessel, boolean fresh, boolean healthy,
                                  OptionalDouble height) {
        /**
         * Health is required but a height is not, so a healthy altimeter with no reading still
         * makes the altimeter link OK.
         */
        boolean usable() {
            return this.sameVessel && this.fresh && this.healthy;
        }
    }

    /** One velocity sensor; an empty speed means no valid value, never zero. */
    public record SpeedSource(long distanceSquared, boolean sameVessel, boolean fresh,
                              OptionalDouble speed) {
        boolean usable() {
            return this.sameVessel && this.fresh && this.speed.isPresent();
        }
    }

    /** Pitch and roll are zero without attitude data; agl and speed are NaN without a value. */
    public record Sample(Status status, Link attitude, Link altimeter, double pitch, double roll,
                         double agl, boolean altitudeTape, Link velocity, double speed,
                         boolean speedTape) {
        public static final Sample DISCONNECTED = new Sample(Status.NO_DATA, Link.NO_NETWORK,
            Link.NO_NETWORK, 0, 0, Double.NaN, false, Link.NO_NETWORK, Double.NaN, false);

        /** Form without speed data; the speed tape is hidden. */
        public Sample(Status status, Link attitude, Link altimeter, double pitch, double roll,
                      double agl, boolean altitudeTape) {
            this(status, attitude, altimeter, pitch, roll, agl, altitudeTape, Link.NONE,
                Double.NaN, false);
        }

        /**
         * A null other always differs. Enums and flags must match exactly. Pitch, agl and speed
         * differ only by at least their step: pitch 10.0 against 10.2 is a change of 0.2, below
         * ANGLE_STEP, so it counts as equal. Roll goes through AttitudeMath.shortestDelta instead
         * of plain subtraction. A NaN on only one side always differs, while NaN on both sides
         * counts as equal.
         */
        public boolean differsFrom(Sample other) {
            return other == null || this.status != other.status || this.attitude != other.attitude
                || this.altimeter != other.altimeter || this.altitudeTape != other.altitudeTape
                || this.velocity != other.velocity || this.speedTape != other.speedTape
                || Math.abs(this.pitch - other.pitch) >= ANGLE_STEP
                || Math.abs(AttitudeMath.shortestDelta(this.roll, other.roll)) >= ANGLE_STEP
                || Double.isNaN(this.agl) != Double.isNaN(other.agl)
                || !Double.isNaN(this.agl) && Math.abs(this.agl - other.agl) >= HEIGHT_STEP
                || Double.isNaN(this.speed) != Double.isNaN(other.speed)
                || !Double.isNaN(this.speed)
                && Math.abs(this.speed - other.speed) >= SPEED_STEP;
        }
    }

    static final double ANGLE_STEP = 0.25D;
    static final double HEIGHT_STEP = 0.5D;
    static final double SPEED_STEP = 0.5D;

    private AttitudeIndicatorFeed() {
    }

    /**
     * Attitude and altimeter form: it passes no speed sources and turns the speed tape off, so
     * velocity resolves to NONE and speed to NaN.
     */
    public static Sample resolve(boolean connected, List<AttitudeSource> units,
                                 List<AltimeterSource> altimeters, boolean altitudeTapeEnabled) {
        return resolve(connected, units, altimeters, List.of(), altitudeTapeEnabled, false);
    }

    public static Sample resolve(boolean connected, List<AttitudeSource> units,
                                 List<AltimeterSource> altimeters,
                                 List<SpeedSource> speeds,
                                 boolean altitudeTapeEnabled,
                                 boolean speedTapeEnabled) {
        if (!connected) {
            return Sample.DISCONNECTED;
        }
        AttitudeSource source = null;
        boolean foreignAttitude = false;
        // Strict less-than keeps the first of equally distant usable units, in list order.
        for (AttitudeSource candidate : units) {
            // Records whether any unit is on the same vessel; link turns that into STALE or
            // OTHER_VESSEL when no unit is usable.
            foreignAttitude |= candidate.sameVessel();
            if (candidate.usable() && (source == null
                || candidate.distanceSquared() < source.distanceSquared())) {
                source = candidate;
            }
        }
        Link attitude = source != null ? Link.OK : link(units.isEmpty(), foreignAttitude);
        boolean altimeterUsable = false;
        boolean foreignAltimeter = false;
        Double lowest = null;
        for (AltimeterSource candidate : altimeters) {
            foreignAltimeter |= candidate.sameVessel();
            if (!candidate.usable()) {
                continue;
            }
            altimeterUsable = true;
            // Only usable altimeters with a height compete; heights 12.0 and 8.5 give a lowest of
            // 8.5.
            if (candidate.height().isPresent() && (lowest == null
                || candidate.height().getAsDouble() < lowest)) {
                lowest = candidate.height().getAsDouble();
            }
        }
        Link altimeterLink = altimeterUsable ? Link.OK : link(altimeters.isEmpty(), foreignAltimeter);
        // The tape shows whenever it is enabled and any altimeter is registered, usable or not;
        // agl then also needs a height.
        boolean altitudeTape = altitudeTapeEnabled && !altimeters.isEmpty();
        double agl = altitudeTape && lowest != null ? lowest : Double.NaN;
        SpeedSource speedSource = null;
        boolean foreignSpeed = false;
        for (SpeedSource candidate : speeds) {
            foreignSpeed |= candidate.sameVessel();
            if (candidate.usable() && (speedSource == null
                || candidate.distanceSquared() < speedSource.distanceSquared())) {
                speedSource = candidate;
            }
        }
        Link velocity = speedSource != null ? Link.OK : link(speeds.isEmpty(), foreignSpeed);
        boolean speedTape = speedTapeEnabled && !speeds.isEmpty();
        // getAsDouble is reached only for a chosen source, whose usable() already required a
        // present speed.
        double speed = speedSource != null ? speedSource.speed().getAsDouble() : Double.NaN;
        // Without an attitude source, agl is forced to NaN, but speed and links are kept.
        if (source == null) {
            return new Sample(Status.NO_DATA, attitude, altimeterLink, 0, 0, Double.NaN,
                altitudeTape, velocity, speed, speedTape);
        }
        AttitudeReading reading = source.reading();
        // Only a DEGRADED reading lowers the status; every other reading status maps to OK.
        return new Sample(reading.status() == AttitudeReading.Status.DEGRADED ? Status.DEGRADED : Status.OK,
            Link.OK, altimeterLink, reading.pitch(), reading.roll(), agl, altitudeTape, velocity,
            speed, speedTape);
    }

    /**
     * Chooses why a channel has no usable source: NONE when the list is empty, STALE when some
     * entry is on the same vessel, otherwise OTHER_VESSEL because all entries are on other
     * vessels.
     */
    private static Link link(boolean noneRegistered, boolean registeredElsewhere) {
        return noneRegistered ? Link.NONE : registeredElsewhere ? Link.STALE : Link.OTHER_VESSEL;
    }
}

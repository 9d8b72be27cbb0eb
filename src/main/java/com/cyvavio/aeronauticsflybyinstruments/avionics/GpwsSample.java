/*
 * Holds one tick's immutable GPWS input: the network state, altimeter clearance, terrain scanner
 * contacts and bank angle, together with sensor counts and fault flags. The canonical constructor
 * checks that no field is null, that counts are not negative, and that the measurements are
 * consistent before the record exists, so code that reads a sample needs no further checks.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.List;
import java.util.OptionalDouble;

public record GpwsSample(
        long gameTime,
        NetworkStatus networkStatus,
        int endpointCount,
        int altimeterCount,
        boolean altimeterFault,
        OptionalDouble clearance,
        long clearanceGameTime,
        int terrainScannerCount,
        boolean terrainScannerFault,
        boolean terrainCoverageComplete,
        boolean pullUpTerrainCoverageComplete,
        List<TerrainContact> terrainContacts,
        OptionalDouble bankAngleDegrees,
        boolean noTerrainBelow) {

    /**
     * Shorter constructor that sets noTerrainBelow to false and passes every other argument
     * through unchanged.
     */
    public GpwsSample(
            long gameTime,
            NetworkStatus networkStatus,
            int endpointCount,
            int altimeterCount,
            boolean altimeterFault,
            OptionalDouble clearance,
            long clearanceGameTime,
            int terrainScannerCount,
            boolean terrainScannerFault,
            boolean terrainCoverageComplete,
            boolean pullUpTerrainCoverageComplete,
            List<TerrainContact> terrainContacts,
            OptionalDouble bankAngleDegrees) {
        this(
                gameTime,
                networkStatus,
                endpointCount,
                altimeterCount,
                altimeterFault,
                clearance,
                clearanceGameTime,
                terrainScannerCount,
                terrainScannerFault,
                terrainCoverageComplete,
                pullUpTerrainCoverageComplete,
                terrainContacts,
                bankAngleDegrees,
                false);
    }

    public GpwsSample {
        // The OptionalDouble fields must be present as objects even when empty; an empty optional
        // means no measurement was taken.
        if (networkStatus == null || clearance == null || bankAngleDegrees == null || terrainContacts == null) {
            throw new NullPointerException("GPWS sample fields cannot be null");
        }
        if (endpointCount < 0 || altimeterCount < 0 || terrainScannerCount < 0) {
            throw new IllegalArgumentException("Sensor and network counts cannot be negative");
        }
        // No terrain below is accepted only when there is at least one altimeter and it measured
        // no clearance. For example, altimeterCount 1 with an empty clearance passes, but a
        // clearance of 12.0 throws.
        if (noTerrainBelow && (altimeterCount == 0 || clearance.isPresent())) {
            throw new IllegalArgumentException("No terrain below requires an altimeter without measured clearance");
        }
        // Because && binds tighter than ||, this rejects either a present clearance that is
        // non-finite or negative, or a present bank angle that is non-finite. A clearance of -0.5
        // throws, while a bank angle of -30 is allowed.
        if (clearance.isPresent()
                && (!Double.isFinite(clearance.getAsDouble()) || clearance.getAsDouble() < 0)
                || bankAngleDegrees.isPresent() && !Double.isFinite(bankAngleDegrees.getAsDouble())) {
            throw new IllegalArgumentException("GPWS measurements must be finite and clearance cannot be negative");
        }
        // List.copyOf gives an unmodifiable list and throws on null elements, so later changes to
        // the caller's list cannot reach the sample.
        terrainContacts = List.copyOf(terrainContacts);
    }

    /**
     * One terrain return, given as its distance and its angle away from the forward direction.
     */
    public record TerrainContact(
            double distance,
            double angleFromForwardDegrees,
            boolean threatensFlightPath) {

        /**
         * A contact built without a flight-path flag is treated as a threat.
         */
        public TerrainContact(double distance, double angleFromForwardDegrees) {
            this(distance, angleFromForwardDegrees, true);
        }

        public TerrainContact {
            // The distance must be finite and at least 0, and the angle must lie in 0 to 180
            // inclusive. For example, an angle of 181 or -1 throws.
            if (!Double.isFinite(distance) || distance < 0
                    || !Double.isFinite(angleFromForwardDegrees)
                    || angleFromForwardDegrees < 0 || angleFromForwardDegrees > 180) {
                throw new IllegalArgumentException("Invalid terrain contact");
            }
        }
    }
}

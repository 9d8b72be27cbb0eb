/*
 * Flight phases. The GPWS envelope uses different thresholds only for APPROACH.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

/** GPWS flight phase. */
public enum FlightPhase {
    GROUND,
    TAKEOFF,
    CLIMB,
    CRUISE,
    DESCENT,
    APPROACH,
    UNKNOWN
}

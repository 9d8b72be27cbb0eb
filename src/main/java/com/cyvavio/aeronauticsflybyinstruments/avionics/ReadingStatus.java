/*
 * Outcome of a single sensor sample; FAILED marks the heartbeat as not operating.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public enum ReadingStatus {
    VALID,
    UNAVAILABLE,
    FAILED
}

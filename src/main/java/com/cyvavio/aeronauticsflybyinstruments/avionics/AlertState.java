/*
 * Lists the conditions an evaluated alert channel can be in.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

/** Evaluated condition state. */
public enum AlertState {
    INACTIVE,
    ACTIVE,
    UNAVAILABLE,
    INHIBITED
}

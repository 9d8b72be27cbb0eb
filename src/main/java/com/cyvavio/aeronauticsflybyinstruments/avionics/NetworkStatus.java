/*
 * Outcome of a network discovery as seen from its origin.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public enum NetworkStatus {
    DISCONNECTED,
    CONNECTED,
    INCOMPLETE,
    LIMIT_EXCEEDED
}

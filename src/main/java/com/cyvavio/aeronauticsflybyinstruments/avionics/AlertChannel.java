/*
 * Lists the alert channels; each carries a fixed lowercase id that serves as its key in the maps
 * returned to Lua.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

/** Stable avionics alert identifiers. */
public enum AlertChannel {
    TERRAIN("terrain"),
    PULL_UP("pull_up"),
    SINK_RATE("sink_rate"),
    DONT_SINK("dont_sink"),
    TOO_LOW("too_low"),
    BANK_ANGLE("bank_angle"),
    SENSOR_FAIL("sensor_fail");

    private final String id;
    AlertChannel(String id) { this.id = id; }
    public String id() { return id; }
}

package com.cyvavio.aeronauticsflybyinstruments.avionics;

/** Per-channel severity carried alongside each {@link AlertState}. */
public enum AlertSeverity {
    /**
     * Lua programs receive these names lowercased, for example "warning".
     */
    ADVISORY,
    CAUTION,
    WARNING
}

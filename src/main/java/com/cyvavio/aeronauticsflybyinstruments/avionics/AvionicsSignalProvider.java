package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.List;

/**
 * Capability for endpoints that expose avionics signals.
 */
public interface AvionicsSignalProvider {
    /**
     * Each channel carries its own value type, hence the wildcard.
     */
    List<AvionicsDataChannel<?>> avionicsSignals();
}

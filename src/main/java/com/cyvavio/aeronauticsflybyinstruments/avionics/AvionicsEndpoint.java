package com.cyvavio.aeronauticsflybyinstruments.avionics;

/** A block entity that takes part in the avionics network. */
public interface AvionicsEndpoint {
    /** Stable network device type, for example {@code avionics_computer}. */
    String avionicsType();
}

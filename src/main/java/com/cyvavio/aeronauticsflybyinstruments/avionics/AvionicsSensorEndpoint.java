package com.cyvavio.aeronauticsflybyinstruments.avionics;

/**
 * Avionics endpoint that reports its sensor availability.
 */
public interface AvionicsSensorEndpoint extends AvionicsEndpoint {
    /**
     * Availability state of the sensor behind this endpoint.
     */
    SensorAvailability sensorAvailability();
}

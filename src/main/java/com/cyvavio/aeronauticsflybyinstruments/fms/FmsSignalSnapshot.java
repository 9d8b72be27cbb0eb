/*
 * Holds the two FMS readings together with the string keys that name them.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;

public record FmsSignalSnapshot(SensorReading<Boolean> waypointSelected, SensorReading<Double> distanceToWaypoint) {
    public static final String WAYPOINT_SELECTED = "waypoint_selected";
    public static final String DISTANCE_TO_WAYPOINT = "distance_to_waypoint";
}

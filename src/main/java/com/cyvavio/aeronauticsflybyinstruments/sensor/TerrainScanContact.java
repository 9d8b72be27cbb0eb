/*
 * Records one terrain-scan ray hit with its distance and direction.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

public record TerrainScanContact(
        int rayIndex, double distance, double directionX, double directionY, double directionZ) {}

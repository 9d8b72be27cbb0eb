/*
 * An endpoint's type and its block offset from the discovery origin.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

public record NetworkDevice(String type, int x, int y, int z) {}

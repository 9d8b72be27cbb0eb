/*
 * Which side of the craft a terrain scanner faces, with lowercase string ids used for parsing. The
 * nose method turns the scanner's facing into the craft's nose direction, and UNSET gives no
 * direction.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Direction;

public enum ScannerSide {
    UNSET,
    FRONT,
    REAR,
    LEFT,
    RIGHT;

    public String id() { return name().toLowerCase(Locale.ROOT); }
    public boolean set() { return this != UNSET; }

    public Optional<Direction> nose(Direction scannerFacing) {
        return switch (this) {
            case UNSET -> Optional.empty();
            case FRONT -> Optional.of(scannerFacing);
            case REAR -> Optional.of(scannerFacing.getOpposite());
            // The nose is the clockwise turn from the scanner's facing, so a LEFT scanner facing
            // north gives a nose pointing east.
            case LEFT -> Optional.of(scannerFacing.getClockWise());
            case RIGHT -> Optional.of(scannerFacing.getCounterClockWise());
        };
    }

    /**
     * Matching is exact against the lowercase ids, so "front" parses but "FRONT" gives an empty
     * result.
     */
    public static Optional<ScannerSide> parse(String id) {
        for (ScannerSide side : values()) if (side.id().equals(id)) return Optional.of(side);
        return Optional.empty();
    }
}

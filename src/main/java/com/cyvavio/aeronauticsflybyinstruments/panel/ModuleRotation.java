package com.cyvavio.aeronauticsflybyinstruments.panel;

import java.util.List;

/**
 * Pure panel-module rotation policy. A module's natural footprint is {@code
 * baseSize}; a quarter-turn lays it onto the 3x3 grid by width/height swap.
 */
public final class ModuleRotation {

    public static final int TURNS = 4;

    public static final List<String> TYPES = List.of("lamp", "lamp_2x1", "buzzer",
            "fms", "attitude_indicator", "switch", "button", "dial");

    private ModuleRotation() { }

    /** Footprint on the grid; one unit = one cell. */
    public record Size(int width, int height) { }

    public static int normalize(int rotation) {
        return Math.floorMod(rotation, TURNS);
    }

    /** A quarter-turn swaps width/height for every non-square footprint. */
    public static boolean sideways(int rotation) {
        // The bit test also works for negative rotations: -1 and -3 both count as sideways.
        return (rotation & 1) != 0;
    }

    /** Natural footprint at rotation 0. */
    public static Size baseSize(String type) {
        return switch (type) {
            case "lamp_2x1" -> new Size(2, 1);
            case "fms" -> new Size(2, 3);
            case "attitude_indicator" -> new Size(2, 2);
            default -> new Size(1, 1);
        };
    }

    public static Size footprint(String type, int rotation) {
        // For example, "fms" at rotation 1 or 3 covers 3x2 cells instead of 2x3.
        Size base = baseSize(type);
        return sideways(rotation)
                ? new Size(base.height(), base.width())
                : base;
    }

    /**
     * The rotation implied by stored bounds alone: a 1x2 "lamp_2x1" or a 3x2
     * "fms" is turned a quarter, everything else is unturned.
     */
    public static int implied(String type, int width, int height) {
        // Only these two types have non-square base footprints, so only they can reveal a turn
        // through their bounds.
        boolean turned = ("lamp_2x1".equals(type) && width == 1 && height == 2)
                || ("fms".equals(type) && width == 3 && height == 2);
        return turned ? 1 : 0;
    }

    /**
     * Reconciles a stored rotation with stored bounds. For non-square modules,
     * when the rotation's orientation contradicts the bounds, the rotation
     * implied by the bounds wins; otherwise the rotation is normalized.
     */
    public static int reconcile(String type, int width, int height, int rotation) {
        Size base = baseSize(type);
        int implied = implied(type, width, height);
        // An "fms" stored 3x2 with rotation 2 returns 1, while rotation 3 agrees with the bounds
        // and stays 3. Square modules always keep their normalized rotation.
        if (base.width() != base.height() && sideways(rotation) != sideways(implied)) {
            return implied;
        }
        return normalize(rotation);
    }
}

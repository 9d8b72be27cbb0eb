/*
 * Holds one validated FMS waypoint and converts it to and from an NBT compound. The compact
 * constructor rejects bad values, so every instance has a non-blank name of 1 to 32 characters, a
 * non-blank dimension and finite coordinates within plus or minus 30,000,000. load reuses that
 * check and turns a refused entry into null instead of an exception. save writes the six fields
 * under the same keys that load reads back.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * One FMS waypoint: a named point in a dimension. The dimension is the level id text, such as
 * "minecraft:overworld", and the coordinates are world coordinates.
 */
public record FmsWaypoint(UUID id, String name, String dimension, double x, double y, double z) {
    /** The longest name the FMS screen lets a player type. */
    public static final int MAX_NAME_LENGTH = 32;
    /** Coordinates beyond the world border are refused, as the FMS screen and Lua do. */
    public static final double MAX_COORDINATE = 30_000_000D;

    /**
     * Refuses a missing id, a blank or over-long name, a blank dimension and any coordinate that is
     * not finite or lies beyond {@link #MAX_COORDINATE}.
     */
    public FmsWaypoint {
        if (id == null) {
            throw new IllegalArgumentException("Waypoint id is required");
        }
        if (name == null || name.isBlank() || name.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException("Waypoint name must contain 1 to " + MAX_NAME_LENGTH + " characters");
        }
        if (dimension == null || dimension.isBlank()) {
            throw new IllegalArgumentException("Waypoint dimension is required");
        }
        if (!coordinate(x) || !coordinate(y) || !coordinate(z)) {
            throw new IllegalArgumentException("Waypoint coordinates are outside the supported range");
        }
    }

    /**
     * Both ends are inclusive: 30,000,000 and -30,000,000 pass, while 30,000,000.5 fails. NaN and
     * both infinities are refused as well.
     */
    private static boolean coordinate(double value) {
        return Double.isFinite(value) && Math.abs(value) <= MAX_COORDINATE;
    }

    /**
     * The key names must match the ones load checks and reads; renaming one here would make every
     * stored waypoint load as null.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Name", name);
        tag.putString("Dimension", dimension);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        return tag;
    }

    /**
     * Null for an entry that lacks a field or holds a value the constructor refuses, so one bad
     * entry drops only itself.
     */
    public static FmsWaypoint load(CompoundTag tag) {
        // TAG_ANY_NUMERIC accepts any numeric tag for the coordinates, so an int or float stored
        // under X, Y or Z still passes, and getDouble widens it.
        if (!tag.hasUUID("Id") || !tag.contains("Name", Tag.TAG_STRING) || !tag.contains("Dimension", Tag.TAG_STRING)
                || !tag.contains("X", Tag.TAG_ANY_NUMERIC) || !tag.contains("Y", Tag.TAG_ANY_NUMERIC)
                || !tag.contains("Z", Tag.TAG_ANY_NUMERIC)) {
            return null;
        }
        // Validation is not repeated here. The constructor is the only check, so loading and
        // direct construction can never disagree about what is valid.
        try {
            return new FmsWaypoint(tag.getUUID("Id"), tag.getString("Name"), tag.getString("Dimension"),
                    tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }
}

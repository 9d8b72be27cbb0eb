/*
 * Immutable, timestamped sensor sample holding a status, an optional value, its unit and the game
 * time it was taken. The compact constructor ties value presence to VALID status, and the three
 * factories build each allowed combination.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Objects;
import java.util.Optional;

public record SensorReading<T>(ReadingStatus status, Optional<T> value, String unit, long gameTime) {
    public SensorReading {
        Objects.requireNonNull(status, "status");
        value = Objects.requireNonNull(value, "value");
        unit = Objects.requireNonNull(unit, "unit");

        // Equality binds tighter than !=, so this throws when a VALID reading lacks a value or a
        // non-VALID reading carries one.
        if (status == ReadingStatus.VALID != value.isPresent()) {
            throw new IllegalArgumentException("Only VALID readings contain a value");
        }
    }

    public static <T> SensorReading<T> valid(T value, String unit, long gameTime) {
        return new SensorReading<>(ReadingStatus.VALID, Optional.of(Objects.requireNonNull(value)), unit, gameTime);
    }

    public static <T> SensorReading<T> unavailable(String unit, long gameTime) {
        return new SensorReading<>(ReadingStatus.UNAVAILABLE, Optional.empty(), unit, gameTime);
    }

    public static <T> SensorReading<T> failed(String unit, long gameTime) {
        return new SensorReading<>(ReadingStatus.FAILED, Optional.empty(), unit, gameTime);
    }
}

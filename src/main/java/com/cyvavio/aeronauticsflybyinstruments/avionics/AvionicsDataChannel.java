/*
 * Names one signal together with its sensor reading and metadata; construction rejects blank names
 * and null parts.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.Map;
import java.util.Objects;

/** A named signal advertised by an avionics endpoint, with optional metadata. */
public record AvionicsDataChannel<T>(
        String name,
        SensorReading<T> reading,
        Map<String, Object> metadata
) {
    public AvionicsDataChannel(String name, SensorReading<T> reading) {
        this(name, reading, Map.of());
    }

    public AvionicsDataChannel {
        if (name == null || name.isBlank()) throw new IllegalArgumentException("Channel name is required");
        Objects.requireNonNull(reading, "reading");
        // Map.copyOf stores an immutable copy that later changes to the caller's map do not reach,
        // and rejects null keys or values.
        metadata = Map.copyOf(Objects.requireNonNull(metadata, "metadata"));
    }
}

/*
 * Turns a velocity sensor block entity into avionics channels. Its adjusted velocity becomes a
 * SensorReading, and that reading's status also drives a second, availability channel. The status
 * rules sit in an overload that takes plain inputs rather than a block entity.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.List;

public final class VelocitySensorEndpoint {
    public static final String TYPE = "velocity_sensor";
    public static final String AXIAL_CHANNEL = "velocity.axial";
    public static final String UNIT = "blocks/s";

    private VelocitySensorEndpoint() {
    }

    public static boolean is(Object blockEntity) {
        return blockEntity instanceof VelocitySensorBlockEntity;
    }

    /**
     * The sub-level check comes first, so off a sub-level even a NaN gives UNAVAILABLE; on one,
     * NaN or an infinity gives FAILED, and any finite value such as 3.5 gives VALID.
     */
    public static SensorReading<Double> reading(boolean onSubLevel, double value, long gameTime) {
        if (!onSubLevel) {
            return SensorReading.unavailable(UNIT, gameTime);
        }
        if (!Double.isFinite(value)) {
            return SensorReading.failed(UNIT, gameTime);
        }
        return SensorReading.valid(value, UNIT, gameTime);
    }

    public static SensorReading<Double> reading(VelocitySensorBlockEntity sensor, long gameTime) {
        // The sensor counts as on a sub-level when Sable finds a containing sub-level for it.
        return reading(Sable.HELPER.getContaining(sensor) != null, sensor.getAdjustedVelocity(), gameTime);
    }

    public static List<AvionicsDataChannel<?>> signals(VelocitySensorBlockEntity sensor, long gameTime) {
        SensorReading<Double> reading = reading(sensor, gameTime);
        return List.of(
                new AvionicsDataChannel<>(AXIAL_CHANNEL, reading),
                availability(reading).channel(gameTime, 0L)
        );
    }

    public static SensorAvailability availability(SensorReading<Double> reading) {
        // Only FAILED marks the sensor unavailable; an UNAVAILABLE reading, taken off a sub-level,
        // still reports the sensor as available, stamped with the reading's game time.
        return new SensorAvailability(reading.status() != ReadingStatus.FAILED, reading.gameTime());
    }
}

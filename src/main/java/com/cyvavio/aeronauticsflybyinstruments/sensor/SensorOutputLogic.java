/*
 * Pure functions that map altitude or terrain readings to per-channel power and pick the power
 * seen on a block face. Every result map starts with all configured channels at 0 and is returned
 * as an unmodifiable copy, so channels not written stay 0. Terrain contacts are grouped into left,
 * front and right sectors by horizontal bearing, keeping the nearest distance in each, and
 * inversion is applied per channel as 15 minus the power.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;

public final class SensorOutputLogic {
    /**
     * Side channels need an opening angle strictly above this; exactly 50 leaves LEFT and RIGHT at
     * 0.
     */
    public static final int SIDE_SECTORS_MIN_ANGLE = 50;

    private SensorOutputLogic() {}

    public static Map<SensorOutputConfig.Channel, Integer> altitude(
            SensorReadingView reading, SensorOutputConfig config) {
        EnumMap<SensorOutputConfig.Channel, Integer> outputs = zero(config);
        // An invalid, missing or non-finite reading leaves every channel at 0, even inverted ones.
        if (reading.status() != ReadingStatus.VALID || reading.value() == null
                || !Double.isFinite(reading.value())) return Map.copyOf(outputs);
        var channel = SensorOutputConfig.Channel.ALTITUDE;
        outputs.put(channel, mapPolarity(SensorOutputConfig.altitudePower(
                reading.value(), config.range(channel)), config, channel));
        return Map.copyOf(outputs);
    }

    public static Map<SensorOutputConfig.Channel, Integer> terrain(
            TerrainScanSnapshot reading, SensorOutputConfig config, boolean advanced, int openingAngle) {
        EnumMap<SensorOutputConfig.Channel, Integer> outputs = zero(config);
        if (reading.status() != ReadingStatus.VALID) return Map.copyOf(outputs);
        Sectors sectors = sectors(reading, advanced);
        double front = sectors.front();
        double left = sectors.left();
        double right = sectors.right();
        var frontChannel = SensorOutputConfig.Channel.FRONT;
        outputs.put(frontChannel, power(front, config.range(frontChannel), config, frontChannel));
        // Simple scanners and narrow angles leave the side channels at their zero value.
        if (advanced && openingAngle > SIDE_SECTORS_MIN_ANGLE) {
            var leftChannel = SensorOutputConfig.Channel.LEFT;
            var rightChannel = SensorOutputConfig.Channel.RIGHT;
            outputs.put(leftChannel, power(left, config.range(leftChannel), config, leftChannel));
            outputs.put(rightChannel, power(right, config.range(rightChannel), config, rightChannel));
        }
        return Map.copyOf(outputs);
    }

    public record Sectors(double left, double front, double right) {}

    /**
     * Sectors with no contacts keep positive infinity. A simple scanner puts every contact in
     * front, so its left and right stay infinite.
     */
    public static Sectors sectors(TerrainScanSnapshot reading, boolean advanced) {
        double front = Double.POSITIVE_INFINITY;
        double left = Double.POSITIVE_INFINITY;
        double right = Double.POSITIVE_INFINITY;
        for (TerrainScanContact contact : reading.contacts()) {
            if (!advanced) {
                front = Math.min(front, contact.distance());
                continue;
            }
            // atan2(x, z) measures the bearing from +Z. For example x=1, z=1 gives 45 and goes
            // right, x=-1, z=1 gives -45 and goes left, and straight behind gives 180, which also
            // goes right.
            double azimuth = Math.toDegrees(Math.atan2(
                    contact.directionX(), contact.directionZ()));
            // Front sector covers +/-25 degrees; anything beyond goes to the left or right sector.
            if (Math.abs(azimuth) <= 25.0)
                front = Math.min(front, contact.distance());
            else if (azimuth < -25.0)
                left = Math.min(left, contact.distance());
            else right = Math.min(right, contact.distance());
        }
        return new Sectors(left, front, right);
    }

    /**
     * An empty sector, with infinite distance, gives 0 before inversion, so an inverted channel
     * outputs 15 when nothing is detected.
     */
    private static int power(double distance, SensorOutputConfig.Range range,
                             SensorOutputConfig config, SensorOutputConfig.Channel channel) {
        return mapPolarity(Double.isFinite(distance)
                ? SensorOutputConfig.proximityPower(distance, range) : 0, config, channel);
    }

    /**
     * Example: power 4 on an inverted channel becomes 11.
     */
    private static int mapPolarity(int power, SensorOutputConfig config,
                                   SensorOutputConfig.Channel channel) {
        return config.inverted(channel) ? 15 - power : power;
    }

    /**
     * LINK mode outputs nothing on any face. An advanced terrain sensor gives each face its own
     * channel, or 0 for faces with none. Every other sensor shows its strongest channel on all
     * faces, or 0 when there are no channels.
     */
    public static int weakPower(Map<SensorOutputConfig.Channel, Integer> outputs,
                                SensorOutputConfig config, boolean altimeter, boolean advanced,
                                Direction facing, Direction face) {
        if (config.mode() == SensorOutputConfig.Mode.LINK) return 0;
        if (!altimeter && advanced) {
            var channel = SensorOutputConfig.channelForFace(facing, face);
            return channel == null ? 0 : outputs.getOrDefault(channel, 0);
        }
        return outputs.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    private static EnumMap<SensorOutputConfig.Channel, Integer> zero(SensorOutputConfig config) {
        EnumMap<SensorOutputConfig.Channel, Integer> result =
                new EnumMap<>(SensorOutputConfig.Channel.class);
        config.ranges().keySet().forEach(channel -> result.put(channel, 0));
        return result;
    }

    /**
     * value may be null; altitude treats that like an invalid reading.
     */
    public record SensorReadingView(ReadingStatus status, Double value) {}
}

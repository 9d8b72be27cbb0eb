/*
 * Builds a fixed fan of nine downward ray directions and reduces the distances measured along them
 * to one altitude reading. Callers cast one ray per entry of directions() and pass the resulting
 * distances to aggregate. aggregate takes the median of the usable returns, so a few stray values
 * do not move the reading.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Fixed set of terrain queries whose median return gives the altitude sample. */
public final class RadarAltimeterScan {
    public static final int CAST_COUNT = 9;
    public static final int MINIMUM_VALID_RETURNS = 3;
    public static final double HALF_ANGLE_DEGREES = 20.0D;

    private static final List<Direction> DIRECTIONS = createDirections();

    private RadarAltimeterScan() {
    }

    public static List<Direction> directions() {
        return DIRECTIONS;
    }

    public static SensorReading<Double> aggregate(List<Double> distances, long tick) {
        List<Double> validDistances = new ArrayList<>();
        for (Double distance : distances) {
            // Nulls, NaN, infinities and negative distances are dropped before counting.
            if (distance != null && Double.isFinite(distance) && distance >= 0.0D) {
                validDistances.add(distance);
            }
        }
        // Fewer than three usable returns give an unavailable reading instead of a median built
        // from too little data.
        if (validDistances.size() < MINIMUM_VALID_RETURNS) {
            return SensorReading.unavailable("blocks", tick);
        }

        validDistances.sort(Comparator.naturalOrder());
        int middle = validDistances.size() / 2;
        // An odd count takes the middle element. An even count averages the two middle ones: [2,
        // 3, 5, 9] gives middle 2 and (3 + 5) / 2 = 4.
        double median = validDistances.size() % 2 == 1
            ? validDistances.get(middle)
            : (validDistances.get(middle - 1) + validDistances.get(middle)) / 2.0D;
        return SensorReading.valid(median, "blocks", tick);
    }

    private static List<Direction> createDirections() {
        // Taking sin and cos of the same angle makes every tilted vector unit length, since side
        // squared plus down squared is 1.
        double side = Math.sin(Math.toRadians(HALF_ANGLE_DEGREES));
        double down = -Math.cos(Math.toRadians(HALF_ANGLE_DEGREES));
        List<Direction> directions = new ArrayList<>(CAST_COUNT);
        // The first ray points straight down. The loop adds eight rays tilted 20 degrees off
        // vertical, one every 45 degrees around it.
        directions.add(new Direction(0.0D, -1.0D, 0.0D));
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45.0D);
            directions.add(new Direction(side * Math.cos(angle), down, side * Math.sin(angle)));
        }
        return List.copyOf(directions);
    }

    public record Direction(double x, double y, double z) {
    }
}

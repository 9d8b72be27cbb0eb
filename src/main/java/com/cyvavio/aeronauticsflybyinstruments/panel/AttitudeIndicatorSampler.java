/*
 * Connects live block entities to the pure AttitudeIndicatorFeed logic. sample walks the network
 * snapshot once. It turns each loaded attitude reference unit, radar altimeter and velocity sensor
 * into a source record with its squared offset distance, a same-sublevel check and a freshness
 * verdict, then hands the three lists to resolve. nose repeats the attitude scan with the same
 * distance and usability rules, so it names the unit that sample would pick.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkDevice;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.VelocitySensorEndpoint;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Server-side sampling for the Attitude Indicator. Collects the network's attitude reference
 * units, radar altimeters and velocity sensors, checks their vessel, availability and freshness
 * (twice the sensor scan interval), and resolves them through {@link AttitudeIndicatorFeed}.
 */
final class AttitudeIndicatorSampler {
    private AttitudeIndicatorSampler() {
    }

    static AttitudeIndicatorFeed.Sample sample(ServerLevel level, ModularTableBlockEntity table,
                                               BlockPos origin, NetworkSnapshot network,
                                               boolean altitudeTapeEnabled,
                                               boolean speedTapeEnabled, long now) {
        // Returns early, before any world lookup, with the same DISCONNECTED result that resolve
        // gives for an unconnected call.
        if (network.status() != NetworkStatus.CONNECTED) {
            return AttitudeIndicatorFeed.Sample.DISCONNECTED;
        }
        // A reading counts as stale after two scan intervals; for example, a 20-tick interval
        // allows readings up to 40 ticks old.
        long stale = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get() * 2L;
        // Each sensor's containing sublevel is compared to this one by identity to decide
        // sameVessel.
        var table_subLevel = Sable.HELPER.getContaining(table);
        List<AttitudeIndicatorFeed.AttitudeSource> units = new ArrayList<>();
        List<AttitudeIndicatorFeed.AltimeterSource> altimeters = new ArrayList<>();
        List<AttitudeIndicatorFeed.SpeedSource> speeds = new ArrayList<>();
        for (NetworkDevice device : network.devices()) {
            boolean unit = device.type().equals("attitude_reference_unit");
            boolean speed = device.type().equals("velocity_sensor");
            if (!unit && !speed && !device.type().equals("radar_altimeter")) {
                continue;
            }
            BlockPos pos = origin.offset(device.x(), device.y(), device.z());
            // Devices in unloaded chunks are left out of every list, so if all of them are
            // unloaded the channel reports NONE rather than STALE.
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockEntity found = level.getBlockEntity(pos);
            // Squared length of the offset, computed in long so large offsets cannot overflow int;
            // offset (3, -4, 0) gives 25. Only the relative order matters, so no square root is
            // taken.
            long distance = (long) device.x() * device.x() + (long) device.y() * device.y()
                    + (long) device.z() * device.z();
            if (unit && found instanceof AttitudeReferenceUnitBlockEntity aru) {
                units.add(unitSource(aru, distance, table_subLevel, now, stale));
            } else if (found instanceof RadarAltimeterBlockEntity radar) {
                SensorReading<Double> height = radar.reading();
                // A height is attached only when the reading is fresh, VALID and finite. The
                // finite test needs a present value, so orElseThrow cannot throw. Otherwise the
                // altimeter may still be usable but adds no height.
                altimeters.add(new AttitudeIndicatorFeed.AltimeterSource(
                    Sable.HELPER.getContaining(radar) == table_subLevel,
                    radar.sensorAvailability().isOperating(now, stale), radar.sensorAvailability().operating(),
                    fresh(height.gameTime(), now, stale) && height.status() == ReadingStatus.VALID
                        && Double.isFinite(height.value().orElse(Double.NaN))
                        ? OptionalDouble.of(height.value().orElseThrow())
                        : OptionalDouble.empty()));
            } else if (speed && found instanceof VelocitySensorBlockEntity sensor) {
                // Freshness here comes only from the endpoint's availability check; the reading's
                // own time is not checked, unlike for altimeters and units.
                SensorReading<Double> reading = VelocitySensorEndpoint.reading(sensor, now);
                speeds.add(new AttitudeIndicatorFeed.SpeedSource(distance,
                    Sable.HELPER.getContaining(sensor) == table_subLevel,
                    VelocitySensorEndpoint.availability(reading).isOperating(now, stale),
                    reading.status() == ReadingStatus.VALID
                        ? OptionalDouble.of(reading.value().orElseThrow())
                        : OptionalDouble.empty()));
            }
        }
        return AttitudeIndicatorFeed.resolve(true, units, altimeters, speeds,
            altitudeTapeEnabled, speedTapeEnabled);
    }

    /**
     * The nose direction of the nearest usable attitude reference unit. {@code null} when the
     * network is not connected or no unit is usable.
     */
    static Direction nose(ServerLevel level, ModularTableBlockEntity table, BlockPos origin,
                          NetworkSnapshot network, long now) {
        if (network.status() != NetworkStatus.CONNECTED) {
            return null;
        }
        long stale = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get() * 2L;
        var table_subLevel = Sable.HELPER.getContaining(table);
        Direction nose = null;
        long nearest = Long.MAX_VALUE;
        for (NetworkDevice device : network.devices()) {
            if (!device.type().equals("attitude_reference_unit")) {
                continue;
            }
            BlockPos pos = origin.offset(device.x(), device.y(), device.z());
            // The block entity must be an attitude reference unit; any other block at that
            // position is skipped.
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof AttitudeReferenceUnitBlockEntity aru)) {
                continue;
            }
            long distance = (long) device.x() * device.x() + (long) device.y() * device.y()
                + (long) device.z() * device.z();
            // Checking distance first skips building a source for units no nearer than the current
            // best. Strict less-than keeps the first of equal distances, as resolve does.
            if (distance < nearest && unitSource(aru, distance, table_subLevel, now, stale).usable()) {
                nearest = distance;
                nose = aru.orientation().nose();
            }
        }
        return nose;
    }

    /**
     * Folds unit availability and reading freshness into the single fresh flag; table_subLevel is
     * typed Object because it is only compared by identity.
     */
    private static AttitudeIndicatorFeed.AttitudeSource unitSource(AttitudeReferenceUnitBlockEntity aru,
                                                                   long distance,
                                                                   Object table_subLevel,
                                                                   long now, long stale) {
        AttitudeReading reading = aru.reading();
        return new AttitudeIndicatorFeed.AttitudeSource(distance,
            Sable.HELPER.getContaining(aru) == table_subLevel,
            aru.sensorAvailability().isOperating(now, stale) && fresh(reading.gameTime(), now, stale), reading);
    }

    /**
     * Rejects readings stamped after now as well as old ones: with now at 100 and stale at 40,
     * times 60 through 100 are fresh, while 59 and 101 are not.
     */
    private static boolean fresh(long readingTime, long now, long stale) {
        return readingTime <= now && now - readingTime <= stale;
    }
}

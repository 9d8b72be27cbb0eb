/*
 * Decides whether a block entity is an avionics endpoint and gathers its signal channels. Velocity
 * sensors from the simulated library are a special case; any other block entity adds the signals
 * it provides and, if it is a sensor endpoint, one availability channel, all returned as an
 * immutable list.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;

import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Detects avionics network endpoints and collects their signals. */
public final class AvionicsEndpoints {
    private AvionicsEndpoints() {}

    public static String typeOf(BlockEntity blockEntity) {
        if (blockEntity instanceof AvionicsEndpoint endpoint) return endpoint.avionicsType();
        // The interface is checked first, so an AvionicsEndpoint keeps its own type; null means
        // not an endpoint.
        if (VelocitySensorEndpoint.is(blockEntity)) return "velocity_sensor";
        return null;
    }

    public static List<AvionicsDataChannel<?>> signalsOf(Level level, BlockEntity blockEntity) {
        // Velocity sensors return only their own signals and skip the checks below; level must be
        // non-null on this path.
        if (blockEntity instanceof VelocitySensorBlockEntity velocitySensor) {
            return VelocitySensorEndpoint.signals(velocitySensor, level.getGameTime());
        }
        List<AvionicsDataChannel<?>> result = new ArrayList<>();
        if (blockEntity instanceof AvionicsSignalProvider provider) {
            result.addAll(provider.avionicsSignals());
        }
        if (blockEntity instanceof AvionicsSensorEndpoint sensorEndpoint) {
            // Without a level, the availability snapshot is evaluated at its own time with no max age.
            long now = level == null
                    ? sensorEndpoint.sensorAvailability().gameTime()
                    : level.getGameTime();
            // Data may be up to two scan intervals old: a 10-tick interval gives a maxAge of 20
            // ticks.
            long maxAge = level == null ? 0L
                    : ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get() * 2L;
            result.add(sensorEndpoint.sensorAvailability().channel(now, maxAge));
        }
        return List.copyOf(result);
    }
}

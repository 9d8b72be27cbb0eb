/*
 * Block entity for the radar altimeter. On a staggered server tick it runs RadarAltimeterScanner,
 * stores the reading, and feeds it to a SensorOutputController that holds the output config, side
 * power and channel levels. Each accepted reading samples the heartbeat behind sensorAvailability,
 * keeps the last valid non-negative value, and notifies computers through the peripheral binding
 * when the reading or the output levels change. Every config change follows one path: update the
 * controller, recompute outputs from the current reading, then publish the new configuration.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.mojang.logging.LogUtils;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSensorEndpoint;
import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorHeartbeat;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralBinding;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

public final class RadarAltimeterBlockEntity extends BlockEntity
        implements AvionicsSensorEndpoint {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * All event publishing in this class goes through this binding's events().
     */
    private final PeripheralBinding<PeripheralEvents.Radar> peripheral =
            new PeripheralBinding<>(new PeripheralEvents.Radar() { });

    /**
     * Both readings start as unavailable, in blocks, at game time 0 until the first scan lands.
     */
    private SensorReading<Double> reading = SensorReading.unavailable("blocks", 0L);
    private SensorReading<Double> lastValidReading = SensorReading.unavailable("blocks", 0L);
    private final SensorHeartbeat heartbeat = new SensorHeartbeat();
    /**
     * Limits the warning to the first scan failure of this instance, since the flag is never
     * reset.
     */
    private boolean loggedScanFailure;
    private final SensorOutputController outputs =
            new SensorOutputController(this, true, false, 128);

    public RadarAltimeterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RADAR_ALTIMETER_ENTITY.get(), pos, state);
    }

    public PeripheralBinding<PeripheralEvents.Radar> peripheral() {
        return peripheral;
    }

    public SensorReading<Double> reading() {
        return reading;
    }

    /**
     * Most recent valid, finite and non-negative altitude reading.
     */
    public SensorReading<Double> lastValidReading() {
        return lastValidReading;
    }

    /** Runtime liveness of the sensor. */
    @Override
    public SensorAvailability sensorAvailability() {
        return heartbeat.snapshot();
    }

    public SensorOutputConfig outputConfig() {
        return outputs.config();
    }

    public int outputPower(Direction side) {
        return outputs.weakPower(side);
    }

    public Map<SensorOutputConfig.Channel, Integer> outputLevels() {
        return outputs.outputs();
    }

    /** Applies an output configuration and returns whether it changed. */
    public boolean applyOutputConfig(SensorOutputConfig configuration) {
        // The configured maximum range is passed along for validation. On a change, outputs are
        // recomputed from the current reading before the configuration event is sent, so any
        // output event is queued first.
        boolean changed = outputs.apply(configuration, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get());
        if (changed) {
            recalculateOutput();
            peripheral.events().publishOutputConfiguration();
        }
        return changed;
    }

    public boolean validOutputConfig(SensorOutputConfig configuration) {
        return outputs.valid(configuration, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get());
    }

    /**
     * These package-private setters, used by the peripheral, follow the same change, recompute and
     * publish path as applyOutputConfig.
     */
    boolean setOutputRange(SensorOutputConfig.Channel channel, int min, int max) {
        boolean changed = outputs.setRange(channel, min, max, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get());
        if (changed) {
            recalculateOutput();
            peripheral.events().publishOutputConfiguration();
        }
        return changed;
    }

    boolean setOutputMode(String mode) {
        boolean changed = outputs.setMode(mode, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get());
        if (changed) {
            recalculateOutput();
            peripheral.events().publishOutputConfiguration();
        }
        return changed;
    }

    boolean setLinkFrequencies(
            SensorOutputConfig.Channel channel, ItemStack first, ItemStack second) {
        boolean changed = outputs.setFrequencies(
                channel, first, second, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get());
        if (changed) {
            recalculateOutput();
            peripheral.events().publishOutputConfiguration();
        }
        return changed;
    }

    @Override
    public String avionicsType() {
        return "radar_altimeter";
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, RadarAltimeterBlockEntity sensor) {
        if (level.isClientSide) {
            return;
        }
        sensor.heartbeat.tick(level.getGameTime());
        int interval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
        // The heartbeat ticks every server tick, but scans are spread out: a block scans when game
        // time mod interval equals its packed position mod interval. Example: an interval of 4 and
        // a pos.asLong() of 10 give offset 2, so it scans at times 2, 6, 10 and so on. A zero
        // interval would make floorMod throw.
        long offset = Math.floorMod(pos.asLong(), (long) interval);
        if (Math.floorMod(level.getGameTime(), interval) != offset) {
            return;
        }
        sensor.scan();
    }

    private void scan() {
        if (level == null || level.isClientSide) {
            return;
        }
        // Any runtime exception from the scanner becomes a failed reading at the current game
        // time, so status, heartbeat and outputs still update.
        try {
            acceptReading(RadarAltimeterScanner.scan(
                    level, this, ModConfig.RADAR_ALTIMETER_MAX_RANGE.get()));
        } catch (RuntimeException exception) {
            acceptReading(SensorReading.failed("blocks", level.getGameTime()));
            if (!loggedScanFailure) {
                LOGGER.warn("Radar Altimeter scan failed at {}", worldPosition, exception);
                loggedScanFailure = true;
            }
        }
    }

    /**
     * The reading is stored and the heartbeat sampled before outputs are recomputed, and the
     * reading event fires only when changed finds a difference from the previous reading.
     */
    void acceptReading(SensorReading<Double> updated) {
        SensorReading<Double> previous = reading;
        reading = updated;
        heartbeat.sampled(updated.status(), updated.gameTime());
        // Only VALID readings with a finite, non-negative value replace lastValidReading; a VALID
        // reading must carry a value, or orElseThrow throws.
        if (updated.status() == ReadingStatus.VALID && Double.isFinite(updated.value().orElseThrow())
            && updated.value().orElseThrow() >= 0.0D) {
            lastValidReading = updated;
        }
        // Readings that are not valid reach the controller with a null value; outputs are
        // published only when acceptAltitude reports a change.
        if (outputs.acceptAltitude(new SensorOutputLogic.SensorReadingView(
                updated.status(), updated.value().orElse(null)))) {
            peripheral.events().publishOutputs();
        }
        if (changed(previous, updated)) {
            peripheral.events().publishReading(updated);
        }
    }

    /**
     * Reapplies the stored reading after a configuration change without touching the heartbeat or
     * lastValidReading.
     */
    private void recalculateOutput() {
        if (outputs.acceptAltitude(new SensorOutputLogic.SensorReadingView(
                reading.status(), reading.value().orElse(null)))) {
            peripheral.events().publishOutputs();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        outputs.onLoad();
    }

    @Override
    public void onChunkUnloaded() {
        heartbeat.invalidate();
        outputs.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        // The heartbeat and outputs are shut down before the base removal runs.
        heartbeat.invalidate();
        outputs.onRemoved();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("OutputConfig", outputs.config().save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without an OutputConfig compound falls back to a config built with false, true,
        // the same flags passed to load.
        SensorOutputConfig loaded = tag.contains("OutputConfig", Tag.TAG_COMPOUND)
                ? SensorOutputConfig.load(
                        tag.getCompound("OutputConfig"), registries, false, true, configuredMaximumRange())
                : new SensorOutputConfig(false, true);
        outputs.apply(loaded, configuredMaximumRange());
    }

    /**
     * Falls back to 128, the same range given to the controller's constructor, when reading the
     * config throws IllegalStateException.
     */
    private static int configuredMaximumRange() {
        try {
            return ModConfig.RADAR_ALTIMETER_MAX_RANGE.get();
        } catch (IllegalStateException ignored) {
            return 128;
        }
    }

    /**
     * The same status that is not valid counts as unchanged even as game time advances. Two valid
     * readings differ only by Double.compare, so 12.5 followed by 12.5 publishes nothing, while
     * 0.0 followed by -0.0 does.
     */
    private static boolean changed(SensorReading<Double> previous, SensorReading<Double> updated) {
        if (previous.status() != updated.status()) {
            return true;
        }
        if (updated.status() != ReadingStatus.VALID) {
            return false;
        }
        return Double.compare(previous.value().orElseThrow(), updated.value().orElseThrow()) != 0;
    }
}

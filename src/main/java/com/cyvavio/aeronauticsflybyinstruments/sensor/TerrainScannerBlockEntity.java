/*
 * Server-side state for one terrain scanner: its aperture, aircraft side, output configuration,
 * latest scan snapshot and availability heartbeat. Each server tick advances the heartbeat. On a
 * tick staggered by block position it runs a scan, and the resulting snapshot goes through
 * acceptReading to the heartbeat, peripheral scan events and the output controller; if the scan
 * throws, a failed snapshot goes that way instead. Setting changes recompute outputs from the
 * stored snapshot without rescanning. Settings are saved to block data and sent whole to clients
 * through the update tag and packet.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.mojang.logging.LogUtils;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSensorEndpoint;
import com.cyvavio.aeronauticsflybyinstruments.avionics.ScannerSide;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorHeartbeat;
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
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

public final class TerrainScannerBlockEntity extends BlockEntity implements AvionicsSensorEndpoint {
	private static final Logger LOGGER = LogUtils.getLogger();
	private int openingAngle = TerrainScanGeometry.SIMPLE_APERTURE_DEGREES;
	private ScannerSide side = ScannerSide.UNSET;
	/**
	 * Placeholder reading with no rays until the first scan replaces it.
	 */
	private TerrainScanSnapshot reading =
			TerrainScanSnapshot.unavailable(0, 0L);
	/**
	 * Set after the first logged scan failure so that repeated failures don't flood the log.
	 */
	private boolean loggedScanFailure;
	private final SensorHeartbeat heartbeat = new SensorHeartbeat();
	private final PeripheralBinding<PeripheralEvents.Terrain> peripheral =
			new PeripheralBinding<>(new PeripheralEvents.Terrain() {});
	private final SensorOutputController outputs;

	public TerrainScannerBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlocks.TERRAIN_SCANNER_ENTITY.get(), pos, state);
		this.outputs = new SensorOutputController(this, false,
				state.is(ModBlocks.TERRAIN_SCANNER_ADVANCED.get()),
				128);
	}

	public TerrainScanSnapshot reading() {
		return reading;
	}

	@Override
	public SensorAvailability sensorAvailability() {
		return heartbeat.snapshot();
	}

	public int openingAngle() {
		return openingAngle;
	}

	public ScannerSide side() {
		return side;
	}

	public boolean setSide(ScannerSide updated) {
		// Null or an unchanged side returns false without marking the block dirty or notifying
		// clients.
		if (updated == null || updated == side) {
			return false;
		}
		side = updated;
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(
					worldPosition, getBlockState(), getBlockState(), 2);
		}
		return true;
	}

	public boolean advanced() {
		return getBlockState().is(ModBlocks.TERRAIN_SCANNER_ADVANCED.get());
	}

	public SensorOutputConfig outputConfig() {
		return outputs.config();
	}

	public int outputPower(Direction face) {
		return outputs.weakPower(face);
	}

	public Map<SensorOutputConfig.Channel, Integer> outputLevels() {
		return outputs.outputs();
	}

	public boolean applyOutputConfig(SensorOutputConfig config) {
		// Each output setter returns whether anything changed. Only then are outputs recomputed
		// from the current reading and a configuration event published.
		boolean changed = outputs.apply(
				config, ModConfig.TERRAIN_SCANNER_MAX_RANGE.get());
		if (changed) {
			recalculateOutputs();
			peripheral.events().publishOutputConfiguration();
		}
		return changed;
	}

	public boolean validOutputConfig(SensorOutputConfig config) {
		return outputs.valid(config, ModConfig.TERRAIN_SCANNER_MAX_RANGE.get());
	}

	boolean setOutputRange(SensorOutputConfig.Channel channel,
			int min, int max) {
		boolean changed = outputs.setRange(
				channel, min, max, ModConfig.TERRAIN_SCANNER_MAX_RANGE.get());
		if (changed) {
			recalculateOutputs();
			peripheral.events().publishOutputConfiguration();
		}
		return changed;
	}

	boolean setOutputMode(String mode) {
		boolean changed = outputs.setMode(
				mode, ModConfig.TERRAIN_SCANNER_MAX_RANGE.get());
		if (changed) {
			recalculateOutputs();
			peripheral.events().publishOutputConfiguration();
		}
		return changed;
	}

	boolean setLinkFrequencies(
			SensorOutputConfig.Channel channel, ItemStack first,
			ItemStack second) {
		boolean changed = outputs.setFrequencies(channel, first, second,
				ModConfig.TERRAIN_SCANNER_MAX_RANGE.get());
		if (changed) {
			recalculateOutputs();
			peripheral.events().publishOutputConfiguration();
		}
		return changed;
	}

	public PeripheralBinding<PeripheralEvents.Terrain> peripheral() {
		return peripheral;
	}

	@Override
	public String avionicsType() {
		return advanced() ? "terrain_scanner_advanced" : "terrain_scanner";
	}

	public boolean setOpeningAngle(int degrees) {
		// Only advanced scanners take an aperture, limited to 30 to 180 degrees; an unchanged
		// value returns false.
		if (!advanced()
				|| degrees < TerrainScanGeometry.MIN_APERTURE_DEGREES
				|| degrees > TerrainScanGeometry.MAX_APERTURE_DEGREES
				|| degrees == openingAngle) {
			return false;
		}
		openingAngle = degrees;
		// Outputs are recomputed from the stored reading at the new angle right away, instead of
		// waiting for the next scan.
		if (outputs.acceptTerrain(reading, openingAngle)) {
			peripheral.events().publishOutputs();
		}
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(
					worldPosition, getBlockState(), getBlockState(), 2);
			peripheral.events().publishConfiguration(degrees);
		}
		return true;
	}

	public static void serverTick(
			Level level, BlockPos pos, BlockState state,
			TerrainScannerBlockEntity scanner) {
		if (level.isClientSide) {
			return;
		}
		// The heartbeat advances every tick, even on ticks without a scan.
		scanner.heartbeat.tick(level.getGameTime());
		int interval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
		// Spreads scanners over the interval: with an interval of 20 and a position whose long
		// value mod 20 is 7, scans run at game ticks 7, 27, 47 and so on. floorMod keeps the
		// offset non-negative for negative position values and throws on a zero interval.
		long offset = Math.floorMod(pos.asLong(), interval);
		if (Math.floorMod(level.getGameTime(), interval) != offset) {
			return;
		}
		scanner.scan();
	}

	private void scan() {
		if (level == null || level.isClientSide) {
			return;
		}
		int maximumRange = ModConfig.TERRAIN_SCANNER_MAX_RANGE.get();
		// Worked out before the scan so a failed snapshot still reports how many rays were
		// expected.
		int rayCount = advanced()
				? TerrainScanGeometry.advancedRayCount(openingAngle)
				: TerrainScanGeometry.SIMPLE_RAY_COUNT;
		try {
			acceptReading(TerrainScannerScanner.scan(
					level, this, maximumRange, advanced(), openingAngle));
		} catch (RuntimeException exception) {
			acceptReading(TerrainScanSnapshot.failed(
					rayCount, level.getGameTime()));
			if (!loggedScanFailure) {
				LOGGER.warn("Terrain Scanner scan failed at {}", worldPosition,
						exception);
				loggedScanFailure = true;
			}
		}
	}

	void acceptReading(TerrainScanSnapshot updated) {
		TerrainScanSnapshot previous = reading;
		reading = updated;
		// The heartbeat is updated on every reading, but a scan event is published only when
		// status, ray counts or contacts differ. Outputs are checked separately, so each event
		// depends only on its own change.
		heartbeat.sampled(updated.status(), updated.gameTime());
		if (TerrainScanSnapshot.meaningfullyChanged(previous, updated)) {
			peripheral.events().publishScan(updated);
		}
		if (outputs.acceptTerrain(updated, openingAngle)) {
			peripheral.events().publishOutputs();
		}
	}

	private void recalculateOutputs() {
		if (outputs.acceptTerrain(reading, openingAngle)) {
			peripheral.events().publishOutputs();
		}
	}

	@Override
	protected void saveAdditional(
			CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.putInt("OpeningAngle", openingAngle);
		tag.putString("AircraftSide", side.id());
		tag.put("OutputConfig", outputs.config().save(registries));
	}

	@Override
	protected void loadAdditional(
			CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		int loadedAngle = tag.contains("OpeningAngle", Tag.TAG_INT)
				? tag.getInt("OpeningAngle")
				: TerrainScanGeometry.SIMPLE_APERTURE_DEGREES;
		// A missing or out-of-range saved angle falls back to 90 degrees, a side that doesn't
		// parse becomes UNSET, and a missing output config gets defaults for this scanner type.
		openingAngle = loadedAngle < TerrainScanGeometry.MIN_APERTURE_DEGREES
				|| loadedAngle
				> TerrainScanGeometry.MAX_APERTURE_DEGREES
				? TerrainScanGeometry.SIMPLE_APERTURE_DEGREES : loadedAngle;
		side = ScannerSide.parse(tag.getString("AircraftSide"))
				.orElse(ScannerSide.UNSET);
		SensorOutputConfig config = tag.contains("OutputConfig", Tag.TAG_COMPOUND)
				? SensorOutputConfig.load(
						tag.getCompound("OutputConfig"), registries,
						advanced(), false, configuredMaximumRange())
				: new SensorOutputConfig(advanced(), false);
		outputs.apply(config, configuredMaximumRange());
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients get the full saved data, so angle, side and output config match the server.
		return saveWithoutMetadata(registries);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	private static int configuredMaximumRange() {
		// Falls back to 128 when reading the config value throws IllegalStateException.
		try {
			return ModConfig.TERRAIN_SCANNER_MAX_RANGE.get();
		} catch (IllegalStateException ignored) {
			return 128;
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		outputs.onLoad();
	}

	@Override
	public void onChunkUnloaded() {
		// Invalidates the heartbeat and notifies the output controller on unload, just as
		// setRemoved does before the base removal.
		heartbeat.invalidate();
		outputs.onChunkUnloaded();
	}

	@Override
	public void setRemoved() {
		heartbeat.invalidate();
		outputs.onRemoved();
		super.setRemoved();
	}
}

/*
 * Makes the mod's block entities reachable as ComputerCraft peripherals. `register` adds a
 * listener to the mod event bus, and when the capability event fires it attaches the peripheral
 * capability to six block entity types. Each provider ignores the queried side and goes through a
 * typed `peripheral` overload. That overload asks the entity's `PeripheralBinding` for its object,
 * so the first query builds the peripheral and every later query, from any side, gets that same
 * instance.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferencePeripheral;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerPeripheral;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkBridgeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkBridgePeripheral;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.AdvancedTerrainScannerPeripheral;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterPeripheral;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerPeripheral;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ComputerCraftIntegration {
	private ComputerCraftIntegration() {
	}

	/**
	 * Must be given the mod event bus and called before capability registration runs; otherwise no
	 * block of these types exposes a peripheral.
	 */
	public static void register(IEventBus modEventBus) {
		modEventBus.addListener(ComputerCraftIntegration::registerCapabilities);
	}

	/**
	 * Every face of a block returns the same peripheral, because each provider discards `side`.
	 */
	private static void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.MODULAR_TABLE_ENTITY.get(),
				(entity, side) -> peripheral(entity));
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.NETWORK_BRIDGE_ENTITY.get(),
				(entity, side) -> peripheral(entity));
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.AVIONICS_COMPUTER_ENTITY.get(),
				(entity, side) -> peripheral(entity));
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.RADAR_ALTIMETER_ENTITY.get(),
				(entity, side) -> peripheral(entity));
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.ATTITUDE_REFERENCE_UNIT_ENTITY.get(),
				(entity, side) -> peripheral(entity));
		event.registerBlockEntity(
				PeripheralCapability.get(),
				ModBlocks.TERRAIN_SCANNER_ENTITY.get(),
				(entity, side) -> peripheral(entity));
	}

	/**
	 * `getOrCreate` runs the factory only while the binding is unbound, so two calls on one table
	 * return the identical `TablePeripheral`. The cast relies on that factory having produced this
	 * concrete type.
	 */
	public static TablePeripheral peripheral(ModularTableBlockEntity table) {
		return (TablePeripheral) table.peripheral().getOrCreate(() -> new TablePeripheral(table));
	}

	public static NetworkBridgePeripheral peripheral(NetworkBridgeBlockEntity bridge) {
		return (NetworkBridgePeripheral) bridge.peripheral().getOrCreate(() -> new NetworkBridgePeripheral(bridge));
	}

	public static AvionicsComputerPeripheral peripheral(AvionicsComputerBlockEntity computer) {
		return (AvionicsComputerPeripheral) computer.peripheral().getOrCreate(() -> new AvionicsComputerPeripheral(computer));
	}

	public static RadarAltimeterPeripheral peripheral(RadarAltimeterBlockEntity altimeter) {
		return (RadarAltimeterPeripheral) altimeter.peripheral().getOrCreate(() -> new RadarAltimeterPeripheral(altimeter));
	}

	public static AttitudeReferencePeripheral peripheral(AttitudeReferenceUnitBlockEntity unit) {
		return (AttitudeReferencePeripheral) unit.peripheral().getOrCreate(() -> new AttitudeReferencePeripheral(unit));
	}

	/**
	 * The advanced/basic choice is made only when the binding is first resolved. Once it is
	 * cached, a later change to `advanced()` does not swap the peripheral type.
	 */
	public static TerrainScannerPeripheral peripheral(TerrainScannerBlockEntity scanner) {
		return (TerrainScannerPeripheral) scanner.peripheral().getOrCreate(() -> scanner.advanced()
				? new AdvancedTerrainScannerPeripheral(scanner)
				: new TerrainScannerPeripheral(scanner, "terrain_scanner"));
	}
}

/*
 * Defines event callback interfaces for six peripheral families: panel table, avionics computer,
 * network bridge, radar altimeter, attitude unit and terrain scanner. Every method has an empty
 * default body. An implementation therefore overrides only the callbacks it handles, and one that
 * overrides nothing silently drops every event. Such an empty receiver fits the fallback that
 * `PeripheralBinding` holds before a peripheral is created. Once the binding resolves, the same
 * calls reach the concrete peripheral.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsSignalSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanSnapshot;

import java.util.Map;

/**
 * Per-family peripheral event contracts. Every method is a no-op by default.
 */
public final class PeripheralEvents {
	private PeripheralEvents() {
	}

	/**
	 * Callbacks for the modular table. Module, waypoint and FMS signal changes carry the affected
	 * module. Control inputs carry the module's column and row on the panel grid.
	 */
	public interface Table {
		default void moduleChanged(String action, PanelGrid.Module module) {
		}

		default void testSignalChanged(String channel, double value) {
		}

		default void alertOutputsChanged() {
		}

		default void panelStateChanged(String state, boolean active) {
		}

		default void fmsWaypointChanged(String action, PanelGrid.Module module, FmsWaypoint waypoint, boolean selected) {
		}

		/**
		 * Gets both the earlier and the new signal snapshot, so a receiver can compare them
		 * without keeping its own copy.
		 */
		default void fmsSignalChanged(ModularTableBlockEntity.FmsModuleAt module, FmsSignalSnapshot previous, FmsSignalSnapshot current) {
		}

		// Control input events: fired for interactions with a Switch, Button or Dial module.
		default void switchToggled(int column, int row, boolean on) {
		}

		default void buttonPressed(int column, int row) {
		}

		default void dialChanged(int column, int row, int value, int maxSteps) {
		}
	}

	/**
	 * Callbacks for the avionics computer. Most are bare "changed" notices, and the receiver
	 * re-reads state itself.
	 */
	public interface Computer {
		default void publishStatusChanged() {
		}

		default void publishSensorsChanged() {
		}

		/**
		 * Both maps are keyed by alert channel: `changed` holds the new readings and `reasons`
		 * holds a text per channel.
		 */
		default void publishAlertsChanged(
				Map<AlertChannel, AlertReading> changed,
				Map<AlertChannel, String> reasons) {
		}

		default void publishConfigurationChanged() {
		}

		/** GPWS terrain state machine changed. */
		default void publishGpwsStateChanged(String previous, String current) {
		}

		/** GPWS alert severity of one function changed. */
		default void publishGpwsAlertChanged(String functionId, String previousSeverity, String currentSeverity) {
		}
	}

	/**
	 * Lifecycle hooks for the network bridge: setting a baseline, refreshing and notifying, and
	 * unloading.
	 */
	public interface Bridge {
		default void ensureBaseline() {
		}

		default void refreshNetworkAndNotify() {
		}

		default void onBridgeUnloaded() {
		}
	}

	public interface Radar {
		default void publishReading(SensorReading<Double> reading) {
		}

		default void publishOutputConfiguration() {
		}

		default void publishOutputs() {
		}
	}

	public interface Attitude {
		default void publishReading(AttitudeReading reading) {
		}
	}

	/**
	 * `publishConfiguration` carries an integer degree setting. The output hooks mirror those of
	 * the radar family.
	 */
	public interface Terrain {
		default void publishScan(TerrainScanSnapshot snapshot) {
		}

		default void publishConfiguration(int degrees) {
		}

		default void publishOutputConfiguration() {
		}

		default void publishOutputs() {
		}
	}
}

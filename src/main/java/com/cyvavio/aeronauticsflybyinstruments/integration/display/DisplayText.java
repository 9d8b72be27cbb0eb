package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Translation entry points and freshness checks shared by the display sources. */
final class DisplayText {
	static final String KEY = "aeronautics_fly_by_instruments.display.";
	static final String CONFIG_KEY = "aeronautics_fly_by_instruments.display_source.config.";
	/**
	 * This is the same placeholder text AttitudeDisplaySource writes for missing values.
	 */
	static final String NONE = "---";
	static final int REFRESH_TICKS = 10;
	static final String FORMAT = "Format";

	private DisplayText() {
	}

	static MutableComponent tr(String key, Object... args) {
		return Component.translatable(KEY + key, args);
	}

	static MutableComponent literal(String value) {
		return Component.literal(value);
	}

	static MutableComponent none() {
		return literal(NONE);
	}

	static MutableComponent inop() {
		return tr("inop");
	}

	/**
	 * For example, a scan interval of 20 ticks gives a maxAge of 40 ticks.
	 */
	static long maxAge() {
		int scanInterval;
		try {
			scanInterval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
		} catch (IllegalStateException configNotLoaded) {
			// Config not loaded yet; fall back to the default value.
			scanInterval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.getDefault();
		}
		// A sample stays valid for two scan intervals.
		return scanInterval * 2L;
	}

	/**
	 * True when the sample is not from the future and no older than {@code maxAge} ticks.
	 */
	static boolean fresh(long sampleGameTime, long gameTime, long maxAge) {
		// For example, with maxAge 40, a sample taken at tick 100 is fresh through tick 140 and
		// stale from tick 141. A sample stamped later than the current tick is never fresh.
		return sampleGameTime <= gameTime && gameTime - sampleGameTime <= maxAge;
	}

	static boolean operating(SensorAvailability availability, long gameTime, long maxAge) {
		return availability.isOperating(gameTime, maxAge);
	}
}

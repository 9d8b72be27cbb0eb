/*
 * Holds one scan's status, contacts and ray counts. At construction it checks that a valid scan
 * completed at least one ray and that unavailable or failed scans carry no contacts. Owners
 * compare consecutive snapshots with meaningfullyChanged to decide whether to publish the new one.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;

import java.util.List;
import java.util.Objects;

/** Immutable result of one synchronous terrain scan. */
public record TerrainScanSnapshot(
		ReadingStatus status, List<TerrainScanContact> contacts,
		int sampledRays, int totalRays, long gameTime) {
	public TerrainScanSnapshot {
		Objects.requireNonNull(status, "status");
		// List.copyOf detaches the record from the caller's list and rejects a null list or null
		// elements.
		contacts = List.copyOf(contacts);
		if (sampledRays < 0 || totalRays < 0 || sampledRays > totalRays) {
			throw new IllegalArgumentException("Invalid ray coverage counts");
		}
		if (status == ReadingStatus.VALID && sampledRays == 0) {
			throw new IllegalArgumentException(
					"A valid scan must contain at least one completed ray");
		}
		if (status != ReadingStatus.VALID && !contacts.isEmpty()) {
			throw new IllegalArgumentException(
					"Unavailable/failed scans cannot expose partial contacts");
		}
	}

	public double coverage() {
		// Lies in 0..1 because sampledRays can't exceed totalRays; 27 of 30 rays gives 0.9, and
		// zero total rays gives 0 instead of dividing by zero.
		return totalRays == 0 ? 0.0D : (double) sampledRays / totalRays;
	}

	public static TerrainScanSnapshot unavailable(
			int totalRays, long gameTime) {
		return new TerrainScanSnapshot(
				ReadingStatus.UNAVAILABLE, List.of(), 0, totalRays, gameTime);
	}

	public static TerrainScanSnapshot failed(int totalRays, long gameTime) {
		return new TerrainScanSnapshot(
				ReadingStatus.FAILED, List.of(), 0, totalRays, gameTime);
	}

	public static boolean meaningfullyChanged(
			TerrainScanSnapshot previous, TerrainScanSnapshot updated) {
		// Game time is left out, so rescanning identical terrain on a later tick doesn't count as
		// a change.
		return previous.status() != updated.status()
				|| previous.sampledRays() != updated.sampledRays()
				|| previous.totalRays() != updated.totalRays()
				|| !previous.contacts().equals(updated.contacts());
	}
}

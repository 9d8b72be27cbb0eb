/*
 * Builds fixed sets of unit ray directions in the aircraft's local frame, with z as the forward
 * axis, for the simple and advanced terrain scans. It also maps such a direction onto a
 * level-space vector using the block's horizontal facing. The simple layout is a fixed nine-ray
 * pattern. The advanced layout spreads a ray count that grows with the aperture over a spherical
 * cap, and the same aperture always gives the same rays.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Deterministic aircraft-local ray layouts for Simple and Advanced scans. */
public final class TerrainScanGeometry {
	public static final int SIMPLE_RAY_COUNT = 9;
	public static final int MIN_ADVANCED_RAYS = 9;
	public static final int MAX_ADVANCED_RAYS = 81;
	public static final int SIMPLE_APERTURE_DEGREES = 90;
	public static final int DEFAULT_ADVANCED_APERTURE_DEGREES = 90;
	public static final int MIN_APERTURE_DEGREES = 30;
	public static final int MAX_APERTURE_DEGREES = 180;

	/**
	 * Golden angle in radians, about 2.4 (137.5 degrees); stepping each ray's azimuth by it keeps
	 * successive rays from lining up.
	 */
	private static final double GOLDEN_ANGLE =
			Math.PI * (3.0D - Math.sqrt(5.0D));

	private TerrainScanGeometry() {}

	public static List<DirectionVector> simpleDirections() {
		// One centre ray plus eight rays tilted 45 degrees off the axis,
		// spaced evenly around it.
		double tilt = Math.toRadians(45.0D);
		double side = Math.sin(tilt);
		double forward = Math.cos(tilt);
		List<DirectionVector> rays = new ArrayList<>(SIMPLE_RAY_COUNT);
		rays.add(new DirectionVector(0.0D, 0.0D, 1.0D));
		for (int index = 0; index < 8; index++) {
			double azimuth = index * Math.PI / 4.0D;
			rays.add(new DirectionVector(
					side * Math.cos(azimuth), side * Math.sin(azimuth),
					forward));
		}
		return List.copyOf(rays);
	}

	public static int advancedRayCount(int apertureDegrees) {
		validateAperture(apertureDegrees);
		// Grows with the cone's solid angle, from nine rays up to eighty-one.
		double half = Math.toRadians(apertureDegrees / 2.0D);
		// Example: 90 degrees gives half 45, 1 - cos = 0.293, and 9 + 72 * 0.293 = 30.1, so 30
		// rays; 180 degrees gives 9 + 72 = 81, and 30 degrees gives 11.
		int count = (int) Math.round(
				SIMPLE_RAY_COUNT + 16.0D * 4.5D * (1.0D - Math.cos(half)));
		return Math.clamp(count, MIN_ADVANCED_RAYS, MAX_ADVANCED_RAYS);
	}

	public static List<DirectionVector> advancedDirections(
			int apertureDegrees) {
		int count = advancedRayCount(apertureDegrees);
		double half = Math.toRadians(apertureDegrees / 2.0D);
		double min = Math.cos(half);
		List<DirectionVector> rays = new ArrayList<>(count);
		rays.add(new DirectionVector(0.0D, 0.0D, 1.0D));
		for (int index = 1; index < count; index++) {
			// Stepping the forward component linearly from 1 down to cos(half) gives each ray an
			// equal share of the cap's area; the half-step offset keeps the first spiral ray off
			// the centre ray and the last one inside the rim.
			double fraction = (index - 0.5D) / (count - 1.0D);
			double axis = 1.0D - fraction * (1.0D - min);
			// The clamp at zero stops rounding from passing sqrt a tiny negative number; radius
			// and axis together keep each ray at unit length.
			double radius = Math.sqrt(Math.max(0.0D, 1.0D - axis * axis));
			double azimuth = (index - 1) * GOLDEN_ANGLE;
			rays.add(new DirectionVector(
					radius * Math.cos(azimuth), radius * Math.sin(azimuth),
					axis));
		}
		return List.copyOf(rays);
	}

	public static void validateAperture(int apertureDegrees) {
		if (apertureDegrees < MIN_APERTURE_DEGREES
				|| apertureDegrees > MAX_APERTURE_DEGREES) {
			throw new IllegalArgumentException(
					"Aperture must be between 30 and 180 degrees");
		}
	}

	/** Convert aircraft-local X/Y/Z axes to a level world-side vector. */
	public static Vec3 toLevelLocal(
			Direction facing, DirectionVector direction) {
		Vec3 front =
				new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
		// Right is front crossed with world up, e.g. east for a north facing; for an up or down
		// facing the cross product has zero length.
		Vec3 right = front.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
		return right.scale(direction.x())
				.add(new Vec3(0.0D, direction.y(), 0.0D))
				.add(front.scale(direction.z())).normalize();
	}

	public record DirectionVector(double x, double y, double z) {}
}

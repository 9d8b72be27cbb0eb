/*
 * Records one terrain-scan ray's endpoints and collision result.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import net.minecraft.world.phys.Vec3;

public record TerrainScanDebugRay(
        int rayIndex, Vec3 start, Vec3 end, CollisionRaycaster.Kind result) {}

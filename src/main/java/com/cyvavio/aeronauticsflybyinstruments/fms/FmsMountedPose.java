package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeMath;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelCoordinates;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;

import java.util.OptionalDouble;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Heading is in radians on a compass: 0 faces north (-Z) and π/2 faces east (+X).
 */
public record FmsMountedPose(Vec3 position, double heading, boolean fromReferenceUnit) {
    public static FmsMountedPose of(ModularTableBlockEntity table, PanelGrid.Module module,
            UnaryOperator<Vec3> toWorldPosition, UnaryOperator<Vec3> toWorldNormal) {
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        // Panels are a 3×3 grid per block, and y is fixed at 0.25 in panel coordinates. A module
        // at column 1 with width 1 centres at x = (1 + 0.5) / 3 = 0.5.
        Vec3 center = new Vec3(
                (module.column() + module.width() / 2.0) / 3.0,
                0.25,
                (module.row() + module.height() / 2.0) / 3.0);
        Vec3 local = PanelCoordinates.fromPanel(facing, center);
        // The module's top edge is panel -Z turned by its rotation. Up and normal map a point one
        // unit away and subtract the mapped centre, leaving only a direction.
        Vec3 top = PanelCoordinates.turned(new Vec3(0, 0, -1),
                PanelCoordinates.moduleTurn(facing, module));
        Vec3 screenUp = PanelCoordinates.fromPanel(facing, center.add(top)).subtract(local);
        Vec3 screenNormal = PanelCoordinates.fromPanel(facing, center.add(0, 1, 0)).subtract(local);
        BlockPos pos = table.getBlockPos();
        Vec3 position = Vec3.atLowerCornerOf(pos).add(local);
        // A null aircraftNose means no nose direction is known.
        Vec3 nose = table.aircraftNose() == null ? null
                : Vec3.atLowerCornerOf(table.aircraftNose().getNormal());
        return resolve(toWorldPosition.apply(position),
                nose == null ? null : toWorldNormal.apply(nose),
                toWorldNormal.apply(screenUp), toWorldNormal.apply(screenNormal));
    }

    /** Uses the aircraft nose heading when one is known, otherwise the heading of the screen itself. */
    public static FmsMountedPose resolve(Vec3 position, Vec3 nose, Vec3 screenUp, Vec3 screenNormal) {
        // AttitudeMath.heading gives degrees and may be empty; empty falls back to the screen's
        // heading.
        var contraption = nose == null ? OptionalDouble.empty() : AttitudeMath.heading(nose);
        return contraption.isPresent()
                ? new FmsMountedPose(position, Math.toRadians(contraption.getAsDouble()), true)
                : new FmsMountedPose(position, heading(screenUp, screenNormal), false);
    }

    /** Compass heading, in radians, of where the screen's top points; when the top is close to
     * vertical, the direction opposite the screen normal is used instead. */
    public static double heading(Vec3 screenUp, Vec3 screenNormal) {
        double east = screenUp.x;
        double south = screenUp.z;

        if (east * east + south * south < 0.25) { // horizontal part shorter than half a block
            east = -screenNormal.x;
            south = -screenNormal.z;
        }
        // North (0, -1) gives 0 and east (1, 0) gives π/2.
        return Math.atan2(east, -south);
    }

    /** Compass bearing from one world position to another, the same convention. */
    public static double bearing(double fromX, double fromZ, double toX, double toZ) {
        // A target 10 blocks due east gives π/2.
        return Math.atan2(toX - fromX, -(toZ - fromZ));
    }

    /** A bearing relative to a heading, in whole degrees: 0 is dead ahead, ±90 the sides,
     * 180 astern, positive to starboard. */
    public static int relativeDegrees(double bearing, double heading) {
        // Bearing 10° and heading 350° give round(-340) = -340, which floorMod turns into 20.
        // Values above 180 wrap negative, so results run from -179 to 180.
        int degrees = (int) Math.floorMod(Math.round(Math.toDegrees(bearing - heading)), 360L);
        return degrees > 180 ? degrees - 360 : degrees;
    }
}

package com.cyvavio.aeronauticsflybyinstruments.panel;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Shared surface coordinate transforms for placed panels, mapping between
 * block-local points and a face's normalized panel coordinates.
 */
public final class PanelCoordinates {
    /** Height of the panel surface in model space. */
    public static final double SURFACE = 0.25;
    /** Default face-plane height a module rests at. */
    public static final double MODULE_TOP = 0.5;
    public static final String ATTITUDE_INDICATOR = "attitude_indicator";
    public static final double DISPLAY_HEIGHT = 0.75;

    private PanelCoordinates() { }

    /**
     * The face-plane height where a module rests: 1.0 for an attitude
     * indicator on an upward face, MODULE_TOP otherwise.
     */
    public static double moduleTop(String type, Direction touching) {
        if (ATTITUDE_INDICATOR.equals(type) && touching == Direction.UP) {
            return 1.0;
        }
        return MODULE_TOP;
    }

    /**
     * The attitude indicator's own turn in degrees. On the UP and DOWN faces it
     * follows the horizontal view direction; on side faces it is 180.
     */
    public static double attitudeTurn(Direction touching, Direction side) {
        // A non-horizontal view falls back to north.
        Direction view = side.getAxis().isHorizontal() ? side : Direction.NORTH;
        return switch (touching) {
            // On UP, a north view gives 0 degrees, south 180 and east -90.
            case UP -> Math.toDegrees(Math.atan2(-view.getStepX(), -view.getStepZ()));
            case DOWN -> Math.toDegrees(Math.atan2(-view.getStepX(), view.getStepZ()));
            default -> 180.0;
        };
    }

    /** A module's turn about the face normal, in degrees. */
    public static double moduleTurn(Direction touching, PanelGrid.Module module) {
        // Only the attitude indicator adds a view-dependent turn. The quarter-turn rotation then
        // adds 0..270 degrees.
        double panel = ATTITUDE_INDICATOR.equals(module.type())
                ? attitudeTurn(touching, module.view()) : 0.0;
        return panel + 90 * module.rotation();
    }

    /**
     * Rotate a face-plane vector about the +y axis by the given degrees; y is
     * left unchanged.
     */
    public static Vec3 turned(Vec3 vector, double degrees) {
        double radians = Math.toRadians(degrees);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        // Turning (1, 0, 0) by 90 degrees gives (0, 0, -1).
        return new Vec3(vector.x * cosine + vector.z * sine, vector.y,
                vector.z * cosine - vector.x * sine);
    }

    /**
     * The model-space offset of a module's footprint centre, with columns along
     * x and rows along z, relative to the block centre.
     */
    public static Vec3 modelOffset(PanelGrid.Module module) {
        // Cell units are divided by 3 and shifted by 0.5 to centre on the block. A 2-wide module
        // at column 0 sits at x = 1/3 - 0.5, about -0.17, and a 3-wide one at 0.
        return new Vec3((module.column() + module.width() / 2.0) / 3.0 - 0.5,
                SURFACE, (module.row() + module.height() / 2.0) / 3.0 - 0.5);
    }

    /** Transform a block-local point into the face's normalized coordinates. */
    public static Vec3 toPanel(Direction face, Vec3 world) {
        // Each face's own plane maps to panel y = 1 (z = 0 on NORTH, x = 1 on EAST), so panel x
        // and z lie across the face as on UP.
        return switch (face) {
            case UP -> world;
            case DOWN -> new Vec3(world.x, 1 - world.y, 1 - world.z);
            case NORTH -> new Vec3(world.x, 1 - world.z, world.y);
            case SOUTH -> new Vec3(1 - world.x, world.z, world.y);
            case WEST -> new Vec3(1 - world.z, 1 - world.x, world.y);
            case EAST -> new Vec3(world.z, world.x, world.y);
        };
    }

    /** Inverse of {@link #toPanel}. */
    public static Vec3 fromPanel(Direction face, Vec3 panel) {
        return switch (face) {
            case UP -> panel;
            case DOWN -> new Vec3(panel.x, 1 - panel.y, 1 - panel.z);
            case NORTH -> new Vec3(panel.x, panel.z, 1 - panel.y);
            case SOUTH -> new Vec3(1 - panel.x, panel.z, panel.y);
            case WEST -> new Vec3(1 - panel.y, panel.z, 1 - panel.x);
            case EAST -> new Vec3(panel.y, panel.z, panel.x);
        };
    }

    /** Returns the 0..2 cell for a normalized coordinate, or -1 off the grid. */
    public static int cell(double coordinate) {
        // A tolerance of 1e-6 keeps points on the panel edges that float error pushes just outside
        // 0..1.
        if (!Double.isFinite(coordinate) || coordinate < -1.0E-6
                || coordinate > 1.000001) {
            return -1;
        }
        // Clamping puts exactly 1.0 into cell 2 instead of 3. A coordinate of 0.5 gives cell 1.
        return Math.max(0, Math.min(PanelGrid.SIZE - 1,
                (int) Math.floor(coordinate * PanelGrid.SIZE)));
    }
}

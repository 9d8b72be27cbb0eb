package com.cyvavio.aeronauticsflybyinstruments.wire;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Block-local attachment points for wire ends on connector and support nodes.
 *
 * <p>All points are in the node's own block frame, with the lower corner of the
 * block as the origin.</p>
 */
public final class WireAttachPoints {
    private WireAttachPoints() {
    }

    /** How far a connector's wire end sits from the wall, pixels. */
    public static final int CONNECTOR_MOUTH = 4;

    /** How far a support node's wire sits from the wall, pixels. */
    public static final double SUPPORT_WIRE = 2.0;

    /** Sideways spacing between lanes on a support node, pixels. */
    public static final int LANE_SPACING = 2;

    /** The wire end at a connector on {@code facing}, moved by the socket offset. */
    public static Vec3 connector(Direction facing, Vec3 socketOffset) {
        // The socket offset is added after the mouth point, so a socket moves the wire end
        // sideways or along the normal without changing the mouth depth.
        return alongNormal(facing, CONNECTOR_MOUTH).add(socketOffset);
    }

    /** The point for lane {@code lane} of a wire passing a support node on {@code facing}. */
    public static Vec3 support(Direction facing, int lane, Vec3 wireDirection) {
        return alongNormal(facing, SUPPORT_WIRE).add(laneSide(facing, lane, wireDirection));
    }

    /** A socket position relative to the centre of the block face that {@code facing} points at. */
    public static Vec3 socketOffset(Direction facing, Vec3 socket) {
        // Example: EAST gives a face centre of (1, 0.5, 0.5), so a socket at (1, 0.75, 0.5)
        // becomes (0, 0.25, 0).
        Vec3 faceCentre = new Vec3(
                0.5 + 0.5 * facing.getStepX(),
                0.5 + 0.5 * facing.getStepY(),
                0.5 + 0.5 * facing.getStepZ());
        return socket.subtract(faceCentre);
    }

    private static Vec3 alongNormal(Direction facing, double pixels) {
        // Distances are measured from the face opposite facing. For example, 4 pixels gives -0.25,
        // so facing UP puts the point at y = 0.25.
        double distance = pixels / 16.0 - 0.5;
        return new Vec3(
                0.5 + facing.getStepX() * distance,
                0.5 + facing.getStepY() * distance,
                0.5 + facing.getStepZ() * distance);
    }

    // Lane 0 stays in the middle; lane 1 goes to one side across the wire, any other lane to the other.
    private static Vec3 laneSide(Direction facing, int lane, Vec3 wireDirection) {
        if (lane == 0) {
            return Vec3.ZERO;
        }
        Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
        Vec3 side = normal.cross(wireDirection);
        // Used when the wire runs along the normal or has no direction. The fallback axis is
        // always perpendicular to the normal.
        if (side.lengthSqr() < 1.0e-8) {
            side = facing.getAxis() == Direction.Axis.X ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        }
        double sign = lane == 1 ? -1 : 1;
        // Two pixels is 0.125 block either side of the middle.
        return side.normalize().scale(sign * LANE_SPACING / 16.0D);
    }
}

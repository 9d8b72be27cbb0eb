// Stand-in for Create's StructureTransform (host class, not the real mod): a mirror, then a quarter-turn rotation about an axis, applied to block positions; the offset is carried along.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Rotation follows Minecraft's convention: CLOCKWISE_90 about Y maps (x, y, z) to (-z, y, x)
 * (clockwise seen from above); about X and Z the same right-hand quarter turn by -90 degrees is
 * used. Mirror LEFT_RIGHT negates z, FRONT_BACK negates x. The mirror is applied first.
 */
public class StructureTransform {
    public final BlockPos offset;
    public final Direction.Axis rotationAxis;
    public final Rotation rotation;
    public final Mirror mirror;
    /** Rotation in degrees as Create reports it (clockwise quarter turns times 90). */
    public final int angle;

    public StructureTransform(BlockPos offset, Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset == null ? BlockPos.ZERO : offset;
        this.rotationAxis = axis == null ? Direction.Axis.Y : axis;
        this.rotation = rotation == null ? Rotation.NONE : rotation;
        this.mirror = mirror == null ? Mirror.NONE : mirror;
        this.angle = quarterTurns(this.rotation) * 90;
    }

    private static int quarterTurns(Rotation rotation) {
        return switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
    }

    private double[] transform(double x, double y, double z) {
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        for (int i = 0; i < quarterTurns(rotation); i++) {
            double nx = x, ny = y, nz = z;
            switch (rotationAxis) {
                case Y -> { nx = -z; nz = x; }
                case X -> { ny = z; nz = -y; }
                case Z -> { nx = y; ny = -x; }
            }
            x = nx;
            y = ny;
            z = nz;
        }
        return new double[]{x, y, z};
    }

    /** Mirror and rotation only, about the origin. */
    public BlockPos applyWithoutOffset(BlockPos localPos) {
        double[] r = transform(localPos.getX(), localPos.getY(), localPos.getZ());
        return new BlockPos((int) Math.round(r[0]), (int) Math.round(r[1]), (int) Math.round(r[2]));
    }
}

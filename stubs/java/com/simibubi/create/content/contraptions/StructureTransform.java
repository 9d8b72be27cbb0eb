// Stand-in for Create's StructureTransform (host class, not the real mod): a mirror, then a quarter-turn rotation about an axis, then an offset, applied to positions, vectors and directions.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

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

    /** Mirror, rotation, then the offset. */
    public BlockPos apply(BlockPos localPos) {
        return applyWithoutOffset(localPos).offset(offset);
    }

    /** Mirror and rotation of a vector about the origin. */
    public Vec3 applyWithoutOffsetUncentered(Vec3 localVec) {
        double[] r = transform(localVec.x, localVec.y, localVec.z);
        return new Vec3(r[0], r[1], r[2]);
    }

    /** Mirror and rotation of a point about the block centre (0.5, 0.5, 0.5). */
    public Vec3 applyWithoutOffset(Vec3 localVec) {
        return applyWithoutOffsetUncentered(localVec.subtract(0.5, 0.5, 0.5)).add(0.5, 0.5, 0.5);
    }

    public Vec3 apply(Vec3 localVec) {
        return applyWithoutOffset(localVec).add(offset.getX(), offset.getY(), offset.getZ());
    }

    /** The direction after the mirror and the rotation. */
    public Direction rotateFacing(Direction facing) {
        double[] r = transform(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        for (Direction direction : Direction.values())
            if (direction.getStepX() == (int) Math.round(r[0]) && direction.getStepY() == (int) Math.round(r[1])
                    && direction.getStepZ() == (int) Math.round(r[2])) return direction;
        return facing;
    }

    /** The direction after the mirror only. */
    public Direction mirrorFacing(Direction facing) {
        if (mirror == Mirror.LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z) return facing.getOpposite();
        if (mirror == Mirror.FRONT_BACK && facing.getAxis() == Direction.Axis.X) return facing.getOpposite();
        return facing;
    }
}

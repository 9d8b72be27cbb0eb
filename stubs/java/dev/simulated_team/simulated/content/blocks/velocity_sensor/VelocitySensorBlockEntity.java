// Stand-in for Simulated's velocity sensor block entity (host class, not the real mod): measures the velocity of the sub-level that holds it along the way the sensor faces.
package dev.simulated_team.simulated.content.blocks.velocity_sensor;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.index.SimBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class VelocitySensorBlockEntity extends BlockEntity {
    public VelocitySensorBlockEntity(BlockPos pos, BlockState state) {
        this(SimBlockEntityTypes.VELOCITY_SENSOR.get(), pos, state);
    }

    public VelocitySensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Velocity along the sensor's facing, in blocks per second: the holding sub-level's world velocity
     * at the sensor's centre, projected on the facing turned into world space. 0 off a sub-level.
     */
    public double getAdjustedVelocity() {
        SubLevel subLevel = Sable.HELPER.getContaining(this);
        if (subLevel == null) return 0.0;
        Vec3 velocity = subLevel.velocityAt(Vec3.atCenterOf(getBlockPos()));
        Vec3 facing = subLevel.logicalPose().transformNormal(
                Vec3.atLowerCornerOf(getBlockState().getValue(VelocitySensorBlock.FACING).getNormal()));
        return velocity.dot(facing);
    }
}

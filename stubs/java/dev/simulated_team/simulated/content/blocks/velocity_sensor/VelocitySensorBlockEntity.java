// Stand-in for Simulated's velocity sensor block entity (host class, not the real mod): holds the axial velocity a caller sets.
package dev.simulated_team.simulated.content.blocks.velocity_sensor;

import dev.simulated_team.simulated.index.SimBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VelocitySensorBlockEntity extends BlockEntity {
    private volatile double adjustedVelocity;

    public VelocitySensorBlockEntity(BlockPos pos, BlockState state) {
        this(SimBlockEntityTypes.VELOCITY_SENSOR.get(), pos, state);
    }

    public VelocitySensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Velocity along the sensor's axis, in blocks per second (as last set). */
    public double getAdjustedVelocity() {
        return adjustedVelocity;
    }
}

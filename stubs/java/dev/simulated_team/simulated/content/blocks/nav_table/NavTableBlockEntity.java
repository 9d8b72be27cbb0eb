// Stand-in for Simulated's navigation table block entity (host class, not the real mod): holds a navigator item, asks its
// NavigationTarget for a target each tick and turns its needle toward it.
package dev.simulated_team.simulated.content.blocks.nav_table;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.NavigationTarget;
import dev.simulated_team.simulated.index.SimBlockEntityTypes;
import dev.simulated_team.simulated.index.SimDataComponents;
import dev.simulated_team.simulated.index.SimNavigationTargets;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class NavTableBlockEntity extends BlockEntity {
    /** Degrees the needle turns per tick at most. */
    public static final float TURN_SPEED = 10.0F;

    private ItemStack heldItem = ItemStack.EMPTY;
    /** World position the table points at (synced to the client), or null. */
    @Nullable
    public Vec3 currentTarget;
    /** The sub-level the table is on, refreshed every tick (null in the static world). */
    @Nullable
    public SubLevel subLevel;
    private float currentAngle;
    private float previousAngle;

    public NavTableBlockEntity(BlockPos pos, BlockState state) {
        this(SimBlockEntityTypes.NAVIGATION_TABLE.get(), pos, state);
    }

    public NavTableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void setHeldItem(ItemStack stack) {
        heldItem = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
    }

    /** The target provider of a stack: its TARGET component, the target registered for its item, or the item itself. */
    @Nullable
    public static NavigationTarget navigationTargetOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        NavigationTarget component = stack.get(SimDataComponents.TARGET);
        if (component != null) return component;
        NavigationTarget registered = SimNavigationTargets.forItem(stack.getItem());
        if (registered != null) return registered;
        return stack.getItem() instanceof NavigationTarget target ? target : null;
    }

    /** The table's centre in world space (moved out of its sub-level by the logical pose). */
    public Vec3 getProjectedSelfPos() {
        Vec3 centre = Vec3.atCenterOf(getBlockPos());
        SubLevel host = level == null ? null : Sable.HELPER.getContaining(this);
        return host == null ? centre : host.logicalPose().transformPosition(centre);
    }

    /** One tick: the server asks the held item's target for a position; both sides turn the needle. */
    public void tick() {
        if (level == null) return;
        subLevel = Sable.HELPER.getContaining(this);
        if (!level.isClientSide) {
            NavigationTarget target = navigationTargetOf(heldItem);
            Vec3 next = target == null ? null : target.getTarget(this, heldItem);
            if (!Objects.equals(next, currentTarget)) {
                currentTarget = next;
                setChanged();
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }
        previousAngle = currentAngle;
        if (currentTarget != null) {
            float wanted = targetAngle(currentTarget);
            float delta = wrapDegrees(wanted - currentAngle);
            currentAngle = currentAngle + Math.max(-TURN_SPEED, Math.min(TURN_SPEED, delta));
        }
    }

    /** Needle angle in degrees toward a world point, in the table's own (sub-level) frame: atan2(dz, dx). */
    public float targetAngle(Vec3 worldTarget) {
        Vec3 direction = worldTarget.subtract(getProjectedSelfPos());
        SubLevel host = level == null ? null : Sable.HELPER.getContaining(this);
        if (host != null) direction = host.logicalPose().transformNormalInverse(direction);
        return (float) Math.toDegrees(Math.atan2(direction.z, direction.x));
    }

    /** Sets the needle angle (degrees) with no turning. */
    public void forceCurrentAngle(float degrees) {
        currentAngle = degrees;
        previousAngle = degrees;
    }

    /** The needle angle in radians, interpolated between the last two ticks. */
    public float getClientTargetAngle(float partialTicks) {
        float angle = previousAngle + wrapDegrees(currentAngle - previousAngle) * partialTicks;
        return (float) Math.toRadians(angle);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, NavTableBlockEntity table) {
        table.tick();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (currentTarget != null) {
            tag.putDouble("TargetX", currentTarget.x);
            tag.putDouble("TargetY", currentTarget.y);
            tag.putDouble("TargetZ", currentTarget.z);
        }
        tag.putFloat("Angle", currentAngle);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        currentTarget = tag.contains("TargetX")
                ? new Vec3(tag.getDouble("TargetX"), tag.getDouble("TargetY"), tag.getDouble("TargetZ"))
                : null;
        if (tag.contains("Angle") && level == null) forceCurrentAngle(tag.getFloat("Angle"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }
}

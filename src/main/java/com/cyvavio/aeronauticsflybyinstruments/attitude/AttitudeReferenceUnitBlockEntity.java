/*
 * Turns a block mounted in a sub-level into an attitude sensor that runs on each server tick. Each
 * update rotates the block's nose and up axes through the host's logical pose, derives pitch, roll
 * and heading, and differences pose positions across ticks to get turn rate, vertical speed and
 * slip. The update then goes through accept, which smooths the angles, stores the reading, fires a
 * peripheral event when it moved enough, and sets the block's status light. Calibration trims and
 * the damping mode are saved and synced to clients, and changing them re-primes the filter. The
 * latest reading is served as avionics channels and in a goggle tooltip.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsDataChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSensorEndpoint;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSignalProvider;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorAvailability;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorHeartbeat;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralBinding;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Server-side attitude sensor: samples the containing sub-level's pose each tick,
 * applies calibration and damping, and serves the reading to peripherals and
 * avionics signals. Mounting is relative to the {@link AttitudeOrientation}.
 */
public final class AttitudeReferenceUnitBlockEntity extends BlockEntity
        implements AvionicsSensorEndpoint, AvionicsSignalProvider, IHaveGoggleInformation {

    /**
     * Names of the channels built in avionicsSignals, public so consumers can pick a value by
     * name.
     */
    public static final String PITCH_CHANNEL = "attitude.pitch";
    public static final String ROLL_CHANNEL = "attitude.roll";
    public static final String HEADING_CHANNEL = "attitude.heading";
    public static final String TURN_RATE_CHANNEL = "attitude.turn_rate";
    public static final String VERTICAL_SPEED_CHANNEL = "attitude.vertical_speed";
    public static final String SLIP_CHANNEL = "attitude.slip";

    /** Peripheral events fire only when a served value moves at least this far. */
    static final double PUBLISH_THRESHOLD = 0.5;

    /**
     * Turns per-tick differences into per-second values: a position change of 0.5 blocks in one
     * tick becomes 10 blocks/s.
     */
    private static final double TICKS_PER_SECOND = 20.0;
    /**
     * Added to the acceleration's y in slip, so a level unit at rest reads a specific force of (0,
     * 32, 0) and zero slip.
     */
    private static final double GRAVITY = 32.0;
    /** Speeds above this are treated as a teleport, not flight. */
    private static final double MAX_SPEED = 400.0;

    /**
     * Events built in accept are published through this binding's events().
     */
    private final PeripheralBinding<PeripheralEvents.Attitude> peripheral =
            new PeripheralBinding<>(new PeripheralEvents.Attitude() {});
    /**
     * Non-null from construction, so the first accept already has a previous reading to compare in
     * changed.
     */
    private AttitudeReading reading = AttitudeReading.unavailable(0L);
    /**
     * Ticked on every server update and invalidated on unload or removal; sensorAvailability
     * reports its snapshot.
     */
    private final SensorHeartbeat heartbeat = new SensorHeartbeat();

    /**
     * Trims subtracted from raw pitch and roll before damping; saved, and clamped to ±15 degrees
     * on load.
     */
    private double pitchOffset;
    private double rollOffset;
    private AttitudeDamping damping = AttitudeDamping.OFF;

    /**
     * Uncalibrated angles from the last update, which calibrateLevel captures as the new trims.
     */
    private double rawPitch;
    private double rawRoll;
    /**
     * Last defined heading; when roll and heading are undefined it and rawRoll keep their old
     * values, so a DEGRADED reading repeats them.
     */
    private double lastHeading;

    /**
     * While false, the next accept copies its input straight into the damped values instead of
     * blending toward it.
     */
    private boolean primed;
    private double dampedPitch;
    private double dampedRoll;
    private double dampedHeading;

    /**
     * Whether previousPosition holds a usable sample; cleared off a sub-level or after a jump
     * above MAX_SPEED.
     */
    private boolean hasPrevious;
    private Vec3 previousPosition = Vec3.ZERO;
    private Vec3 previousVelocity = Vec3.ZERO;
    /**
     * Worked out in updateRates and copied unsmoothed into each reading by accept.
     */
    private double turnRate;
    private double verticalSpeed;
    private double slip;

    public AttitudeReferenceUnitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ATTITUDE_REFERENCE_UNIT_ENTITY.get(), pos, state);
    }

    public PeripheralBinding<PeripheralEvents.Attitude> peripheral() {
        return peripheral;
    }

    public AttitudeReading reading() {
        return reading;
    }

    @Override
    public SensorAvailability sensorAvailability() {
        return heartbeat.snapshot();
    }

    @Override
    public void onChunkUnloaded() {
        // Marks the sensor as not live once its chunk unloads.
        heartbeat.invalidate();
    }

    @Override
    public void setRemoved() {
        heartbeat.invalidate();
        super.setRemoved();
    }

    public double pitchOffset() {
        return pitchOffset;
    }

    public double rollOffset() {
        return rollOffset;
    }

    public AttitudeDamping damping() {
        return damping;
    }

    public AttitudeOrientation orientation() {
        return AttitudeReferenceUnitBlock.orientation(getBlockState());
    }

    /** True when the unit is mounted inside a sub-level. */
    public boolean onSubLevel() {
        return containingSubLevel(this) != null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  AttitudeReferenceUnitBlockEntity entity) {
        // Readings, light changes and events are produced on the server only.
        if (level.isClientSide) {
            return;
        }
        entity.update(level.getGameTime());
    }

    void update(long gameTime) {
        if (level == null || level.isClientSide) {
            return;
        }
        // Ticks even with no host, so a unit on the ground still reports availability.
        heartbeat.tick(gameTime);
        SubLevel host = containingSubLevel(this);
        // With no host the reading is GROUND with zero angles and no trims applied, and rate
        // tracking restarts so a stale position is never differenced later.
        if (host == null) {
            rawPitch = 0.0;
            rawRoll = 0.0;
            hasPrevious = false;
            turnRate = 0.0;
            verticalSpeed = 0.0;
            slip = 0.0;
            accept(AttitudeReading.Status.GROUND, 0.0, 0.0, 0.0, gameTime);
            return;
        }

        BlockState state = getBlockState();
        // Rotates the block-local nose axis into world space; normalizing keeps the angle math on
        // unit vectors.
        Vec3 forward = host.logicalPose().transformNormal(vector(state.getValue(AttitudeReferenceUnitBlock.NOSE)))
                .normalize();
        Vec3 up = host.logicalPose().transformNormal(vector(state.getValue(AttitudeReferenceUnitBlock.UP)))
                .normalize();

        double pitch = AttitudeMath.pitch(forward);
        OptionalDouble roll = AttitudeMath.roll(forward, up);
        OptionalDouble heading = AttitudeMath.heading(forward);
        // Roll and heading count only when the math accepts the pitch and returns both values.
        boolean defined = AttitudeMath.rollDefined(pitch) && roll.isPresent() && heading.isPresent();
        // Captured before lastHeading is overwritten so updateRates can difference the old and new
        // heading.
        double headingBefore = lastHeading;
        if (defined) {
            rawRoll = roll.orElseThrow();
            lastHeading = heading.orElseThrow();
        }
        // Pitch always updates, unlike roll and heading, which hold when undefined.
        rawPitch = pitch;

        updateRates(host, forward, up, defined, headingBefore);
        // Trims are subtracted here; roll is wrapped after subtraction, pitch is not.
        accept(defined ? AttitudeReading.Status.VALID : AttitudeReading.Status.DEGRADED,
                pitch - pitchOffset,
                AttitudeMath.wrapDegrees(rawRoll - rollOffset),
                lastHeading,
                gameTime);
    }

    private void updateRates(SubLevel host, Vec3 forward, Vec3 up, boolean defined, double headingBefore) {
        Vector3d position = host.logicalPose().position();
        Vec3 current = new Vec3(position.x(), position.y(), position.z());
        // Velocity is the pose displacement over one tick times 20; there is none on the first
        // sample.
        Vec3 velocity = hasPrevious ? current.subtract(previousPosition).scale(TICKS_PER_SECOND) : Vec3.ZERO;
        // 400 blocks/s equals a jump of more than 20 blocks in one tick.
        if (hasPrevious && velocity.lengthSqr() > MAX_SPEED * MAX_SPEED) {
            hasPrevious = false; // a teleport/warp is not flight
        }
        // Rates are zeroed, but the position is still recorded below so the next tick has a
        // velocity.
        if (!hasPrevious) {
            velocity = Vec3.ZERO;
            turnRate = 0.0;
            verticalSpeed = 0.0;
            slip = 0.0;
        } else {
            Vec3 acceleration = velocity.subtract(previousVelocity).scale(TICKS_PER_SECOND);
            verticalSpeed = velocity.y;
            // A heading change of 1.5 degrees in one tick gives a turn rate of 30 degrees/s.
            turnRate = defined ? AttitudeMath.shortestDelta(headingBefore, lastHeading) * TICKS_PER_SECOND : 0.0;
            slip = slip(forward, up, acceleration);
        }
        // Recorded on every call, including resets, so each update differences only against the
        // tick just before.
        previousPosition = current;
        previousVelocity = velocity;
        hasPrevious = true;
    }

    /** Sideslip angle from the lateral and vertical parts of the specific force (acceleration plus gravity). */
    static double slip(Vec3 forward, Vec3 up, Vec3 acceleration) {
        // Specific force is acceleration plus gravity along y, what a mounted accelerometer would
        // feel.
        Vec3 specific = acceleration.add(0.0, GRAVITY, 0.0);
        // The right axis comes from forward × up; when the two are nearly parallel it is too short
        // to normalize, and slip is 0.
        Vec3 right = forward.cross(up);
        if (right.lengthSqr() < 1.0e-8) {
            return 0.0;
        }
        right = right.normalize();
        double lateral = specific.dot(right);
        double vertical = specific.dot(up);
        // Guards a near-zero specific force, whose angle has no meaning.
        if (Math.abs(lateral) < 1.0e-9 && Math.abs(vertical) < 1.0e-9) {
            return 0.0;
        }
        // Angle of the force away from up: lateral 32 and vertical 32 gives 45 degrees.
        return Math.toDegrees(Math.atan2(lateral, vertical));
    }

    private void accept(AttitudeReading.Status status, double pitch, double roll, double heading,
                        long gameTime) {
        // Copies input directly when damping is OFF or after a reset, so a mode change or remount
        // never blends from old values.
        if (!primed || damping == AttitudeDamping.OFF) {
            dampedPitch = pitch;
            dampedRoll = roll;
            dampedHeading = heading;
            primed = true;
        } else {
            // With an alpha of 0.25, a damped pitch of 0 facing an input of 8 moves to 2 this
            // tick.
            double alpha = damping.alpha();
            dampedPitch += alpha * (pitch - dampedPitch);
            // Roll and heading blend along the short arc: a damped heading of 350 facing an input
            // of 10 steps by a share of 20, not of -340.
            dampedRoll = AttitudeMath.wrapDegrees(dampedRoll + alpha * AttitudeMath.shortestDelta(dampedRoll, roll));
            dampedHeading = AttitudeMath.wrapHeading(dampedHeading
                    + alpha * AttitudeMath.shortestDelta(dampedHeading, heading));
        }

        // Angles are damped, but turn rate, vertical speed and slip are passed through as
        // computed.
        AttitudeReading updated = new AttitudeReading(status, dampedPitch, dampedRoll, dampedHeading,
                turnRate, verticalSpeed, slip, gameTime);
        AttitudeReading previous = reading;
        reading = updated;
        // Publishing only on a status change or a 0.5-degree move keeps small jitter from firing
        // events each tick.
        if (changed(previous, updated)) {
            peripheral.events().publishReading(updated);
        }
        showStatus(status);
    }

    private void showStatus(AttitudeReading.Status status) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        AttitudeReferenceUnitBlock.Status light = AttitudeReferenceUnitBlock.Status.of(status);
        // The block is rewritten only when the light differs, avoiding a block update on every
        // tick.
        if (state.getValue(AttitudeReferenceUnitBlock.STATUS) != light) {
            level.setBlock(worldPosition, state.setValue(AttitudeReferenceUnitBlock.STATUS, light), Block.UPDATE_CLIENTS);
        }
    }

    /** Resets the damping filter and syncs calibration/damping to clients. */
    private void configurationChanged() {
        // Re-primes the filter; setChanged marks the entity for saving, and sendBlockUpdated
        // pushes getUpdateTag so clients see the new trims and damping.
        primed = false;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Heading wraps, so its movement is measured on the short arc, not raw subtraction. */
    private static boolean changed(AttitudeReading previous, AttitudeReading updated) {
        if (previous.status() != updated.status()) {
            return true;
        }
        // Pitch moving from 10.2 to 10.6 changes by 0.4 and fires no event; 10.2 to 10.7 does.
        return Math.abs(previous.pitch() - updated.pitch()) >= PUBLISH_THRESHOLD
                || Math.abs(AttitudeMath.shortestDelta(previous.roll(), updated.roll())) >= PUBLISH_THRESHOLD
                || Math.abs(AttitudeMath.shortestDelta(previous.heading(), updated.heading())) >= PUBLISH_THRESHOLD;
    }

    /** Zero the trims against the current attitude; steep captures are refused. */
    public boolean calibrateLevel() {
        // A trim is captured only while the last reading was VALID, so roll and heading are
        // defined.
        if (reading.status() != AttitudeReading.Status.VALID) {
            return false;
        }
        // The 15-degree limit matches clampCalibration, so a captured trim survives a reload
        // unchanged.
        if (Math.abs(rawPitch) > 15.0 || Math.abs(rawRoll) > 15.0) {
            return false;
        }
        pitchOffset = rawPitch;
        rollOffset = rawRoll;
        configurationChanged();
        return true;
    }

    public void resetCalibration() {
        pitchOffset = 0.0;
        rollOffset = 0.0;
        configurationChanged();
    }

    public void setDamping(AttitudeDamping mode) {
        // Reselecting the current mode returns early, leaving the filter primed.
        if (mode == damping) {
            return;
        }
        damping = mode;
        configurationChanged();
    }

    /** Re-mounts to the new nose/up axes; the filter resets. */
    public void setOrientation(AttitudeOrientation next) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        BlockState updated = AttitudeReferenceUnitBlock.withOrientation(state, next);
        // An identical state means the orientation is already set, so nothing is written and the
        // filter keeps running.
        if (updated == state) {
            return;
        }
        // UPDATE_ALL sends the new axes to clients; the next accept then restarts the filter from
        // the new frame.
        level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        primed = false;
    }

    // --- AvionicsSensorEndpoint / AvionicsSignalProvider ---

    @Override
    public String avionicsType() {
        return "attitude_reference_unit";
    }

    @Override
    public List<AvionicsDataChannel<?>> avionicsSignals() {
        // Every channel reads the same reading, so all six share one game time and status.
        return List.of(
                channel(PITCH_CHANNEL, reading.pitch(), "degrees"),
                channel(ROLL_CHANNEL, reading.roll(), "degrees"),
                channel(HEADING_CHANNEL, reading.heading(), "degrees"),
                channel(TURN_RATE_CHANNEL, reading.turnRate(), "degrees/s"),
                channel(VERTICAL_SPEED_CHANNEL, reading.verticalSpeed(), "blocks/s"),
                channel(SLIP_CHANNEL, reading.slip(), "degrees"));
    }

    private AvionicsDataChannel<Double> channel(String name, double value, String unit) {
        // Without values each channel still reports its unit and time, marked unavailable; the
        // status name goes into the metadata.
        SensorReading<Double> sample = reading.hasValues()
                ? SensorReading.valid(value, unit, reading.gameTime())
                : SensorReading.unavailable(unit, reading.gameTime());
        return new AvionicsDataChannel<>(name, sample, Map.of("status", reading.status().lowerName()));
    }

    static Vec3 vector(Direction direction) {
        // Gives the unit vector a face points along, in block-local space.
        return new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    private static SubLevel containingSubLevel(BlockEntity entity) {
        // Only a SubLevel counts as a host; any other result is treated as not mounted.
        var containing = Sable.HELPER.getContaining(entity);
        return containing instanceof SubLevel subLevel ? subLevel : null;
    }

    // --- persistence / sync ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only configuration is saved; raw angles, filter state and rates rebuild from live ticks
        // after loading.
        tag.putDouble("PitchOffset", pitchOffset);
        tag.putDouble("RollOffset", rollOffset);
        tag.putString("Damping", damping.id());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0, an empty or unknown damping id falls back to OFF, and trims are
        // forced back into ±15 degrees.
        pitchOffset = clampCalibration(tag.getDouble("PitchOffset"));
        rollOffset = clampCalibration(tag.getDouble("RollOffset"));
        damping = AttitudeDamping.parse(tag.getString("Damping")).orElse(AttitudeDamping.OFF);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data doubles as the sync tag, which is how clients get trims and damping
        // for the tooltip.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // --- goggle tooltip ---

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        String prefix = "goggles.aeronautics_fly_by_instruments.attitude.";
        String gui = "gui.aeronautics_fly_by_instruments.attitude_reference.";
        BlockState state = getBlockState();
        // The light is read from the block state, which is synced to clients, rather than from the
        // reading.
        AttitudeReferenceUnitBlock.Status light = state.getValue(AttitudeReferenceUnitBlock.STATUS);

        tooltip.add(Component.literal("    ").append(Component.translatable(prefix + "title")));
        tooltip.add(Component.literal("    ").append(Component.translatable(prefix + "frame",
                Component.translatable(gui + "face." + state.getValue(AttitudeReferenceUnitBlock.NOSE).getSerializedName()),
                Component.translatable(gui + "face." + state.getValue(AttitudeReferenceUnitBlock.UP).getSerializedName()))
                .withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component.translatable(prefix + "status",
                Component.translatable(prefix + "status." + light.getSerializedName()).withStyle(switch (light) {
                    case OK -> ChatFormatting.GREEN;
                    case DEGRADED -> ChatFormatting.GOLD;
                    case INOP -> ChatFormatting.RED;
                })).withStyle(ChatFormatting.GRAY)));

        // Any nonzero trim counts as calibrated, including one set to exactly 0 on only one axis.
        boolean calibrated = pitchOffset != 0.0 || rollOffset != 0.0;
        tooltip.add(Component.literal("    ").append((calibrated
                ? Component.translatable(prefix + "calibration", degrees(pitchOffset), degrees(rollOffset))
                : Component.translatable(prefix + "no_calibration")).withStyle(ChatFormatting.GRAY)));
        tooltip.add(Component.literal("    ").append(Component.translatable(prefix + "damping",
                Component.translatable(gui + "damping." + damping.id())).withStyle(ChatFormatting.DARK_GRAY)));
        return true;
    }

    private static String degrees(double value) {
        // Locale.ROOT fixes the decimal point; 2.5 prints as "+2.5°" and -1.25 as "-1.3°".
        return String.format(Locale.ROOT, "%+.1f°", value);
    }

    private static double clampCalibration(double degrees) {
        // Bounds loaded trims to the same ±15 degrees that calibrateLevel accepts.
        return Math.clamp(degrees, -15.0, 15.0);
    }
}

/*
 * Runs a ground-proximity warning computer as a block entity. On a staggered server tick it takes
 * a snapshot of the avionics network, reads the radar altimeters, terrain scanners, velocity
 * sensors and attitude reference units on its own sublevel, and folds them into a GpwsSample.
 * GpwsEngine turns that sample, the stored configuration and the test flag into an evaluation. The
 * evaluation, the sensor list and the sample are cached in fields that the getters,
 * avionicsSignals and statusSnapshot read. applySample compares each new result with the previous
 * one and publishes peripheral events only for what changed, while configuration setters persist
 * through NBT and re-evaluate at once.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.mojang.logging.LogUtils;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.block.AvionicsComputerBlock;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralBinding;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelAlertLogic;
import com.cyvavio.aeronauticsflybyinstruments.sensor.AbstractTerrainScannerBlock;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanContact;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanGeometry;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.velocity_sensor.VelocitySensorBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class AvionicsComputerBlockEntity extends BlockEntity
        implements AvionicsEndpoint, AvionicsSignalProvider {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Length of the self-test window in game ticks, which startTest adds to the current game time;
     * at the normal 20 ticks per second this is three seconds.
     */
    public static final int TEST_TICKS = 60;

    /**
     * Not final because loadAdditional replaces the whole object with the one read from NBT.
     */
    private GpwsConfiguration configuration = new GpwsConfiguration();
    private final GpwsEngine engine = new GpwsEngine();
    /**
     * Events for scripting consumers are raised through peripheral.events() from applySample,
     * publishEvaluationChanges and configurationChanged.
     */
    private final PeripheralBinding<PeripheralEvents.Computer> peripheral =
            new PeripheralBinding<>(new PeripheralEvents.Computer() {});
    /**
     * Starts as a disconnected sample at time 0, so status() and the getters have data before the
     * first evaluation.
     */
    private GpwsSample latestSample = emptySample(0L, NetworkStatus.DISCONNECTED);
    /**
     * Every channel starts UNAVAILABLE, so the first real evaluation is compared against "no data"
     * when events are published.
     */
    private GpwsEngine.Evaluation latestEvaluation = initialEvaluation();
    /**
     * Immutable list that each applySample replaces; sensorsChanged compares it position by
     * position against the next list.
     */
    private List<AvionicsSensor> sensors = List.of();
    /**
     * Status from the last time status events were published; the starting INOP value makes the
     * first different status publish events.
     */
    private AvionicsComputerStatus lastStatus =
            new AvionicsComputerStatus(AvionicsComputerStatus.Level.INOP, AlertChannel.SENSOR_FAIL);
    /**
     * Game-time deadline of the running self-test; 0 means no test, and serverTick resets it to 0
     * once the deadline passes.
     */
    private long testUntil;
    /**
     * Test flag captured at the last applySample, which testing() falls back on when there is no
     * level.
     */
    private boolean testingOverride;
    /**
     * Limits evaluation warnings to one until a gather succeeds again.
     */
    private boolean loggedEvaluationFailure;
    /**
     * Either "aru" or "computer", written by gatherSample to show where the bank angle came from.
     */
    private String bankSource = "computer";

    public AvionicsComputerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.AVIONICS_COMPUTER_ENTITY.get(), pos, state);
    }

    @Override public String avionicsType() { return "avionics_computer"; }
    public PeripheralBinding<PeripheralEvents.Computer> peripheral() { return peripheral; }
    public GpwsConfiguration configuration() { return configuration; }
    public GpwsEngine.Evaluation evaluation() { return latestEvaluation; }
    public GpwsSample latestSample() { return latestSample; }
    public List<AvionicsSensor> sensors() { return sensors; }
    /**
     * The basic and advanced scanner types are handled identically everywhere this is used.
     */
    static boolean isScanner(String type) {
        return type.equals("terrain_scanner") || type.equals("terrain_scanner_advanced");
    }

    /**
     * With a level, true while the game time is still before testUntil; a testUntil of 0 can never
     * exceed the game time, so it reads as not testing.
     */
    public boolean testing() {
        return level == null ? testingOverride : testUntil > level.getGameTime();
    }

    /**
     * Computed fresh on every call rather than cached, so it reflects the test window expiring
     * even between evaluations.
     */
    public AvionicsComputerStatus status() {
        return AvionicsComputerStatus.of(
                latestEvaluation.alerts(), latestSample.networkStatus(), testing());
    }

    /**
     * Produces one "gpws.<channel id>" entry per alert channel plus an aggregate "gpws.any" entry,
     * with the rank from PanelAlertLogic as the value.
     */
    @Override
    public List<AvionicsDataChannel<?>> avionicsSignals() {
        List<AvionicsDataChannel<?>> result = new ArrayList<>();
        int maximum = 0;
        boolean anyUsable = false;
        for (AlertChannel channel : AlertChannel.values()) {
            AlertReading reading = latestEvaluation.alerts().get(channel);
            int rank = PanelAlertLogic.severity(reading);
            maximum = Math.max(maximum, rank);
            // A channel is usable only if it has a reading that is not UNAVAILABLE; unusable
            // channels are stamped with the sample time instead of a reading time.
            boolean usable = reading != null && reading.state() != AlertState.UNAVAILABLE;
            anyUsable |= usable;
            SensorReading<Integer> value = !usable
                    ? SensorReading.unavailable("severity", latestSample.gameTime())
                    : SensorReading.valid(rank, "severity", reading.gameTime());
            result.add(new AvionicsDataChannel<>(
                    "gpws." + channel.id(), value));
        }
        // The aggregate is valid when at least one channel is usable and carries the highest rank
        // seen in the loop.
        result.add(new AvionicsDataChannel<>("gpws.any", anyUsable
                ? SensorReading.valid(maximum, "severity", latestSample.gameTime())
                : SensorReading.unavailable("severity", latestSample.gameTime())));
        return List.copyOf(result);
    }

    /**
     * Flattens status, configuration, network and the three key readings into a map with lowercase
     * enum names; Map.copyOf rejects null values, so every value put here must be non-null.
     */
    public Map<String, Object> statusSnapshot() {
        AvionicsComputerStatus status = status();
        Map<String, Object> result = new HashMap<>();
        result.put("state", status.level().id());
        result.put("alert", status.channelId());
        result.put("testing", testing());
        result.put("sensitivity", lower(configuration.sensitivity()));
        result.put("flightPhase", lower(latestEvaluation.phase()));
        result.put("networkStatus", lower(latestSample.networkStatus()));
        // True only for CONNECTED; every other network status reports false.
        result.put("networkComplete", latestSample.networkStatus() == NetworkStatus.CONNECTED);
        result.put("endpointCount", latestSample.endpointCount());
        result.put("sensorCount", sensors.size());
        result.put("gameTime", latestSample.gameTime());
        // Only clearance can show "failed", driven by the altimeter fault flag; vertical speed and
        // bank pass false and can only be valid or unavailable.
        result.put("clearance", readingSnapshot(latestSample.clearance(),
                latestSample.altimeterFault(), latestSample.clearanceGameTime(), "blocks"));
        // Vertical speed is derived by the engine, so it comes from the evaluation but carries the
        // sample's game time.
        result.put("verticalSpeed", readingSnapshot(latestEvaluation.verticalSpeed(),
                false, latestSample.gameTime(), "blocks_per_second"));
        result.put("bankAngle", readingSnapshot(latestSample.bankAngleDegrees(),
                false, latestSample.gameTime(), "degrees"));
        result.put("bankSource", bankSource);
        return Map.copyOf(result);
    }

    /**
     * A present value wins over the failed flag: an empty value with failed true gives "failed",
     * with false gives "unavailable". The "value" key is left out whenever the value is empty.
     */
    private static Map<String, Object> readingSnapshot(
            OptionalDouble value, boolean failed, long gameTime, String unit) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", value.isPresent() ? "valid"
                : failed ? "failed" : "unavailable");
        value.ifPresent(reading -> result.put("value", reading));
        result.put("unit", unit);
        result.put("gameTime", gameTime);
        return Map.copyOf(result);
    }

    /**
     * Only the server evaluates; the client side returns before touching state or the block.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  AvionicsComputerBlockEntity computer) {
        if (level.isClientSide) return;
        // When a test deadline has just passed, the flag is cleared and evaluation runs
        // immediately, so the end of the test shows without waiting for this block's slot.
        if (computer.testUntil != 0L && level.getGameTime() >= computer.testUntil) {
            computer.testUntil = 0L;
            computer.evaluate();
        } else {
            // Stagger evaluations across ticks by block position.
            int interval = safeScanInterval();
            // floorMod keeps the offset in [0, interval) even for negative packed positions; with
            // interval 10 and asLong -3 the offset is 7, so this block evaluates at game times 7,
            // 17, 27 and so on. The interval must be positive, because floorMod by zero throws.
            long offset = Math.floorMod(pos.asLong(), interval);
            if (Math.floorMod(level.getGameTime(), interval) == offset) computer.evaluate();
        }
        // The screen is checked every tick, not only on evaluation ticks, because status() changes
        // when the test window ends.
        var screen = AvionicsComputerBlock.Screen.of(computer.status().level());
        if (state.getValue(AvionicsComputerBlock.SCREEN) != screen) {
            // Flag 2 sends the state change to clients without notifying neighbouring blocks.
            level.setBlock(pos, state.setValue(AvionicsComputerBlock.SCREEN, screen), 2);
        }
    }

    /**
     * Refuses when there is no level, on the client, or while a test is already running. Otherwise
     * it sets the deadline and evaluates at once, so testing shows immediately; the return value
     * says whether a test started.
     */
    public boolean startTest() {
        if (level == null || level.isClientSide || testing()) return false;
        testUntil = level.getGameTime() + TEST_TICKS;
        evaluate();
        return true;
    }

    /**
     * The test flag and interval are captured before gathering, so the engine sees the values that
     * were in force when this pass began.
     */
    private void evaluate() {
        if (level == null || level.isClientSide) return;
        int interval = safeScanInterval();
        boolean testingNow = testing();
        try {
            List<AvionicsSensor> gathered = new ArrayList<>();
            GpwsSample sample = gatherSample(gathered);
            // Only a successful gather re-arms the one-time warning.
            loggedEvaluationFailure = false;
            applySample(sample, List.copyOf(gathered), testingNow, interval);
        } catch (RuntimeException exception) {
            if (!loggedEvaluationFailure) {
                LOGGER.warn("Avionics Computer evaluation failed at {}", worldPosition, exception);
                loggedEvaluationFailure = true;
            }
            // On any runtime failure, including one thrown inside the first applySample, the
            // computer falls back to an INCOMPLETE sample with no sensors instead of keeping stale
            // data.
            applySample(emptySample(level.getGameTime(), NetworkStatus.INCOMPLETE),
                    List.of(), testingNow, interval);
        }
    }

    /**
     * The previous evaluation and sensor list must be saved before the fields are replaced,
     * because every event below is a diff between old and new.
     */
    void applySample(GpwsSample sample, List<AvionicsSensor> gathered,
                     boolean testingNow, int interval) {
        GpwsEngine.Evaluation previousEvaluation = latestEvaluation;
        List<AvionicsSensor> previousSensors = sensors;
        testingOverride = testingNow;
        latestSample = sample;
        sensors = List.copyOf(gathered);
        latestEvaluation = engine.evaluate(latestSample, configuration, testingNow, interval);
        publishEvaluationChanges(previousEvaluation, latestEvaluation);
        if (sensorsChanged(previousSensors, sensors)) peripheral.events().publishSensorsChanged();
        // Status events are only published when the status record changes; gpwsStateChanged fires
        // only when the level id itself differs. A change of alert channel at the same level
        // raises statusChanged alone.
        AvionicsComputerStatus currentStatus = status();
        if (!lastStatus.equals(currentStatus)) {
            String previousState = lastStatus.level().id();
            String currentState = currentStatus.level().id();
            lastStatus = currentStatus;
            peripheral.events().publishStatusChanged();
            if (!previousState.equals(currentState)) {
                peripheral.events().publishGpwsStateChanged(previousState, currentState);
            }
        }
    }

    /**
     * get() throws IllegalStateException before the config is loaded, and in that case the
     * declared default is used instead.
     */
    private static int safeScanInterval() {
        try {
            return ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
        } catch (IllegalStateException unloaded) {
            return ModConfig.SENSOR_SCAN_INTERVAL_TICKS.getDefault();
        }
    }

    /**
     * Compares by position, so the same sensors in a different order count as a change; this is
     * why gatherSample sorts its output in a fixed order.
     */
    static boolean sensorsChanged(List<AvionicsSensor> previous, List<AvionicsSensor> updated) {
        if (previous.size() != updated.size()) return true;
        for (int index = 0; index < previous.size(); index++) {
            if (!previous.get(index).sameIdentityAndHealth(updated.get(index))) return true;
        }
        return false;
    }

    /**
     * Raises two kinds of event. A per-channel event is sent whenever the effective severity id
     * changes. One batched event lists the channels whose reading state changed, with their new
     * readings and the evaluation's reasons, and it is skipped when none changed.
     */
    private void publishEvaluationChanges(
            GpwsEngine.Evaluation previous, GpwsEngine.Evaluation updated) {
        // EnumMap keeps the batched channels in enum order.
        EnumMap<AlertChannel, AlertReading> changed = new EnumMap<>(AlertChannel.class);
        for (AlertChannel channel : AlertChannel.values()) {
            AlertReading oldReading = previous.alerts().get(channel);
            AlertReading newReading = updated.alerts().get(channel);
            if (AlertReading.stateChanged(oldReading, newReading)) changed.put(channel, newReading);
            String previousSeverity = effectiveSeverityId(oldReading);
            String currentSeverity = effectiveSeverityId(newReading);
            if (!previousSeverity.equals(currentSeverity)) {
                peripheral.events().publishGpwsAlertChanged(
                        channel.id(), previousSeverity, currentSeverity);
            }
        }
        if (!changed.isEmpty()) {
            peripheral.events().publishAlertsChanged(changed, updated.reasons());
        }
    }

    /**
     * Gives "none" unless the reading is ACTIVE; an ACTIVE ADVISORY gives "advisory", while an
     * UNAVAILABLE ADVISORY gives "none".
     */
    public static String effectiveSeverityId(AlertReading reading) {
        return reading != null && reading.state() == AlertState.ACTIVE
                ? lower(reading.severity()) : "none";
    }

    /**
     * Fills found with one entry per recognised device as a side output and returns the aggregated
     * sample. Readings older than twice the scan interval count as stale; with an interval of 10,
     * that limit is 20 ticks.
     */
    private GpwsSample gatherSample(List<AvionicsSensor> found) {
        long now = level.getGameTime();
        // Unlike safeScanInterval this reads the config directly; an IllegalStateException here
        // lands in evaluate's catch.
        int interval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
        long maxAge = interval * 2L;
        NetworkSnapshot network = AvionicsNetworkManager.snapshot(level, worldPosition);
        // Without a complete network no device is read, and the bank angle is taken from the
        // computer's own facing.
        if (network.status() != NetworkStatus.CONNECTED) {
            bankSource = "computer";
            return new GpwsSample(now, network.status(), network.endpointCount(), 0, false,
                    OptionalDouble.empty(), now, 0, false, false, false, List.of(),
                    bankAngle(getBlockState().getValue(AvionicsComputerBlock.FACING)));
        }

        int altimeterCount = 0;
        boolean altimeterFault = false;
        boolean noTerrainBelow = false;
        // Stays null until an altimeter supplies a clearance, which separates "no clearance" from
        // any real value.
        Double minimumClearance = null;
        long minimumTime = now;
        // Index into found of the altimeter to promote to primary, or -1 if there is none.
        int primaryAltimeter = -1;
        int scannerCount = 0;
        boolean scannerFault = false;
        // Starts true and is only ANDed, so the sample also requires scannerCount > 0; a network
        // with no scanners reports incomplete coverage.
        boolean allScannerCoverageComplete = true;
        boolean pullUpCoverageComplete = false;
        List<GpwsSample.TerrainContact> contacts = new ArrayList<>();
        // Devices on a different sublevel than this one, or off any sublevel when this one is on
        // one, are reported as other_sublevel.
        SubLevel host = containingSubLevel(this);
        Optional<Direction> nose = noseDirection(network, host);
        // Stays null when no scanner gives a nose direction; contact angles then fall back to 180
        // degrees.
        Vec3 forward = nose.map(direction -> worldDirection(this, direction)).orElse(null);

        for (NetworkDevice device : network.devices()) {
            // Velocity sensors only appear in the sensor list and add nothing to the sample.
            if (device.type().equals("velocity_sensor")) {
                found.add(velocitySensor(device, now, host));
                continue;
            }
            boolean altimeter = device.type().equals("radar_altimeter");
            boolean scanner = isScanner(device.type());
            if (!altimeter && !scanner) continue;

            // Device coordinates are offsets from this computer's position.
            BlockPos sourcePos = worldPosition.offset(device.x(), device.y(), device.z());
            String unit = "blocks";
            String fallbackRole = altimeter ? "secondary" : "auxiliary";
            // An unloaded device is reported before the counters are incremented, so it is not
            // counted in altimeterCount or scannerCount but still raises the fault.
            if (!level.hasChunkAt(sourcePos)) {
                if (altimeter) altimeterFault = true;
                else {
                    scannerFault = true;
                    allScannerCoverageComplete = false;
                }
                found.add(sensor(device, fallbackRole, "unloaded", OptionalDouble.empty(), unit, ""));
                continue;
            }
            BlockEntity source = level.getBlockEntity(sourcePos);
            if (altimeter) {
                altimeterCount++;
                // A missing or wrong block entity, or one on another sublevel, counts as an
                // altimeter fault.
                if (!(source instanceof RadarAltimeterBlockEntity radar)
                        || containingSubLevel(radar) != host) {
                    altimeterFault = true;
                    found.add(sensor(device, "secondary", "other_sublevel",
                            OptionalDouble.empty(), unit, ""));
                    continue;
                }
                SensorReading<Double> reading = radar.reading();
                // Combines the current reading, the last valid reading, availability, the
                // configured maximum range and the age limit into one of three outcomes: fault, no
                // clearance, or a clearance value.
                GpwsAltimeterReading input = GpwsAltimeterReading.resolve(reading,
                        radar.lastValidReading(), radar.sensorAvailability(),
                        ModConfig.RADAR_ALTIMETER_MAX_RANGE.get(), now, maxAge);
                if (input.fault()) {
                    altimeterFault = true;
                    // The status is "failed" only for a FAILED reading; any other fault is
                    // reported as "stale".
                    found.add(sensor(device, "secondary",
                            reading.status() == ReadingStatus.FAILED ? "failed" : "stale",
                            OptionalDouble.empty(), unit, ""));
                    continue;
                }
                // An altimeter with no clearance is not a fault. It marks "no_reading" unless it
                // positively saw no terrain below.
                if (input.clearance().isEmpty()) {
                    noTerrainBelow |= input.noTerrainBelow();
                    found.add(sensor(device, "secondary", "ok", OptionalDouble.empty(), unit,
                            input.noTerrainBelow() ? "" : "no_reading"));
                    // An altimeter that sees no terrain can be primary only while nothing else is
                    // chosen; a later altimeter with a clearance value takes over.
                    if (primaryAltimeter < 0 && input.noTerrainBelow()) primaryAltimeter = found.size() - 1;
                    continue;
                }
                double value = input.clearance().orElseThrow();
                found.add(sensor(device, "secondary", "ok", OptionalDouble.of(value), unit, ""));
                // The lowest clearance wins, and on an exact tie the newer reading wins; A at 12.0
                // from tick 100 and then B at 12.0 from tick 104 makes B primary.
                if (minimumClearance == null || value < minimumClearance
                        || Double.compare(value, minimumClearance) == 0
                            && reading.gameTime() > minimumTime) {
                    minimumClearance = value;
                    minimumTime = reading.gameTime();
                    // Points at the entry just added; it stays valid only until the sort below.
                    primaryAltimeter = found.size() - 1;
                }
                continue;
            }

            scannerCount++;
            if (!(source instanceof TerrainScannerBlockEntity terrain)
                    || containingSubLevel(terrain) != host) {
                scannerFault = true;
                allScannerCoverageComplete = false;
                found.add(sensor(device, fallbackRole, "other_sublevel",
                        OptionalDouble.empty(), unit, ""));
                continue;
            }
            Direction facing = terrain.getBlockState()
                    .getValue(AbstractTerrainScannerBlock.FACING);
            ScannerSide side = terrain.side();
            String role = side.id();
            TerrainScanSnapshot reading = terrain.reading();
            // A scanner that is not operating, or whose reading FAILED, is a fault and breaks
            // coverage.
            if (!terrain.sensorAvailability().isOperating(now, maxAge)
                    || reading.status() == ReadingStatus.FAILED) {
                scannerFault = true;
                allScannerCoverageComplete = false;
                found.add(sensor(device, role,
                        reading.status() == ReadingStatus.FAILED ? "failed" : "stale",
                        OptionalDouble.empty(), unit, ""));
                continue;
            }
            // An old or non-valid scan is not a fault but leaves coverage incomplete.
            if (!fresh(reading.status(), reading.gameTime(), now, maxAge)) {
                allScannerCoverageComplete = false;
                found.add(sensor(device, role, "ok", OptionalDouble.empty(), unit, "no_reading"));
                continue;
            }
            // Coverage is complete only when every ray was sampled.
            boolean complete = reading.sampledRays() == reading.totalRays();
            allScannerCoverageComplete &= complete;
            boolean front = role.equals("front");
            // Pull-up coverage needs at least one front scanner with complete coverage.
            if (front && complete) pullUpCoverageComplete = true;
            // "no_side" takes priority over "partial_coverage", and the issue is empty when
            // neither applies.
            String issue = !side.set() ? "no_side" : !complete ? "partial_coverage" : "";
            // Moves from the block centre to just past the scanner's face; facing north (step z
            // -1) gives centre plus (0, 0, -0.501). The sublevel velocity is sampled at that
            // point.
            Vec3 localOrigin = Vec3.atCenterOf(sourcePos).add(
                    facing.getStepX() * 0.501,
                    facing.getStepY() * 0.501,
                    facing.getStepZ() * 0.501);
            // Off any sublevel the craft is treated as stationary.
            Vec3 velocity = host == null ? Vec3.ZERO
                    : Sable.HELPER.getVelocity(level, host, localOrigin);
            double nearest = Double.POSITIVE_INFINITY;
            for (TerrainScanContact contact : reading.contacts()) {
                nearest = Math.min(nearest, contact.distance());
                // Each contact direction is rotated from the scanner's frame to level-local
                // coordinates and then, on a sublevel, through the host pose into world space.
                Vec3 direction = TerrainScanGeometry.toLevelLocal(facing,
                        new TerrainScanGeometry.DirectionVector(contact.directionX(),
                                contact.directionY(), contact.directionZ()));
                if (host != null) {
                    direction = host.logicalPose().transformNormal(direction).normalize();
                }
                // The clamp keeps acos defined when rounding pushes the dot product past ±1; a dot
                // of 0 gives 90 degrees off the nose.
                double angle = forward == null ? 180.0
                        : Math.toDegrees(Math.acos(Math.clamp(direction.dot(forward), -1.0, 1.0)));
                // The threat check receives the contact's offset vector (direction times distance)
                // and the velocity at the scanner face.
                contacts.add(new GpwsSample.TerrainContact(contact.distance(), angle,
                        GpwsTerrainPath.threatens(direction.scale(contact.distance()), velocity)));
            }
            // With no contacts, nearest stays infinite and the sensor reports no value.
            found.add(sensor(device, role, "ok", Double.isFinite(nearest)
                    ? OptionalDouble.of(nearest) : OptionalDouble.empty(), unit, issue));
        }
        // Promotion rebuilds the record with role "primary" and must happen before the sort,
        // because primaryAltimeter is an index from before sorting.
        if (primaryAltimeter >= 0) {
            AvionicsSensor primary = found.get(primaryAltimeter);
            found.set(primaryAltimeter, new AvionicsSensor(primary.type(), "primary",
                    primary.x(), primary.y(), primary.z(), primary.status(),
                    primary.value(), primary.unit(), primary.issue()));
        }
        // false sorts before true, so altimeters come first and the primary leads them, then
        // entries order by x, y, z. This fixed order is what sensorsChanged relies on.
        found.sort(Comparator
                .comparing((AvionicsSensor sensor) -> !sensor.type().equals("radar_altimeter"))
                .thenComparing(sensor -> !sensor.role().equals("primary"))
                .thenComparingInt(AvionicsSensor::x)
                .thenComparingInt(AvionicsSensor::y)
                .thenComparingInt(AvionicsSensor::z));
        // A valid attitude unit's roll is preferred; otherwise the bank is computed from the nose,
        // or from the block's facing when there is no nose.
        OptionalDouble aruBank = aruRoll(network, host, now, maxAge);
        bankSource = aruBank.isPresent() ? "aru" : "computer";
        // No-terrain-below is only reported when no altimeter supplied a clearance, and both
        // coverage flags are false when there are no scanners.
        return new GpwsSample(now, network.status(), network.endpointCount(), altimeterCount,
                altimeterFault, minimumClearance == null ? OptionalDouble.empty()
                : OptionalDouble.of(minimumClearance), minimumTime, scannerCount, scannerFault,
                scannerCount > 0 && allScannerCoverageComplete, scannerCount > 0
                        && pullUpCoverageComplete, contacts, aruBank.isPresent()
                        ? aruBank : bankAngle(nose.orElse(getBlockState()
                        .getValue(AvionicsComputerBlock.FACING))),
                noTerrainBelow && minimumClearance == null);
    }

    /**
     * Picks the closest eligible attitude unit by squared offset, computed in long so large
     * offsets cannot overflow int. The >= skip keeps the first unit found on a tie. A unit
     * qualifies only if it is loaded, on the same sublevel, operating, VALID, not from the future,
     * and within maxAge. Off any sublevel it returns empty.
     */
    private OptionalDouble aruRoll(NetworkSnapshot network, SubLevel host, long now, long maxAge) {
        if (host == null) return OptionalDouble.empty();
        NetworkDevice nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (NetworkDevice device : network.devices()) {
            if (!device.type().equals("attitude_reference_unit")) continue;
            long distance = (long) device.x() * device.x()
                    + (long) device.y() * device.y()
                    + (long) device.z() * device.z();
            if (distance >= nearestDistance) continue;
            BlockPos sourcePos = worldPosition.offset(device.x(), device.y(), device.z());
            if (!level.hasChunkAt(sourcePos)
                    || !(level.getBlockEntity(sourcePos) instanceof AttitudeReferenceUnitBlockEntity unit)
                    || containingSubLevel(unit) != host) {
                continue;
            }
            AttitudeReading reading = unit.reading();
            if (!unit.sensorAvailability().isOperating(now, maxAge)
                    || reading.status() != AttitudeReading.Status.VALID
                    || reading.gameTime() > now
                    || now - reading.gameTime() > maxAge) {
                continue;
            }
            nearest = device;
            nearestDistance = distance;
        }
        if (nearest == null) return OptionalDouble.empty();
        // Looks the chosen unit up again by position and reads its roll.
        BlockPos sourcePos = worldPosition.offset(nearest.x(), nearest.y(), nearest.z());
        return OptionalDouble.of(((AttitudeReferenceUnitBlockEntity)
                level.getBlockEntity(sourcePos)).reading().roll());
    }

    public String bankSource() { return bankSource; }

    /**
     * Sorting by offset gives the scanners a fixed order before the lowest side ordinal is chosen.
     * Only loaded scanners on this sublevel with a set side count, and the nose comes from that
     * scanner's side and facing.
     */
    private Optional<Direction> noseDirection(NetworkSnapshot network, SubLevel host) {
        List<TerrainScannerBlockEntity> scanners = new ArrayList<>();
        List<NetworkDevice> devices = new ArrayList<>(network.devices());
        devices.sort(Comparator.comparingInt(NetworkDevice::x)
                .thenComparingInt(NetworkDevice::y)
                .thenComparingInt(NetworkDevice::z));
        for (NetworkDevice device : devices) {
            if (!isScanner(device.type())) continue;
            BlockPos sourcePos = worldPosition.offset(device.x(), device.y(), device.z());
            if (level.hasChunkAt(sourcePos)
                    && level.getBlockEntity(sourcePos) instanceof TerrainScannerBlockEntity terrain
                    && containingSubLevel(terrain) == host && terrain.side().set()) {
                scanners.add(terrain);
            }
        }
        return scanners.stream()
                .min(Comparator.comparingInt(terrain -> terrain.side().ordinal()))
                .flatMap(terrain -> terrain.side().nose(terrain.getBlockState()
                        .getValue(AbstractTerrainScannerBlock.FACING)));
    }

    /**
     * Velocity sensors always take the auxiliary role.
     */
    private AvionicsSensor velocitySensor(NetworkDevice device, long now, SubLevel host) {
        String unit = "blocks/s";
        BlockPos sourcePos = worldPosition.offset(device.x(), device.y(), device.z());
        if (!level.hasChunkAt(sourcePos)) {
            return sensor(device, "auxiliary", "unloaded", OptionalDouble.empty(), unit, "");
        }
        if (!(level.getBlockEntity(sourcePos) instanceof VelocitySensorBlockEntity sensor)
                || containingSubLevel(sensor) != host) {
            return sensor(device, "auxiliary", "other_sublevel", OptionalDouble.empty(), unit, "");
        }
        SensorReading<Double> reading = VelocitySensorEndpoint.reading(sensor, now);
        if (reading.status() == ReadingStatus.VALID) {
            return sensor(device, "auxiliary", "ok", OptionalDouble.of(reading.value().orElseThrow()), unit, "");
        }
        // Without a valid reading, availability decides: still operating means "ok" with
        // "no_reading", otherwise "failed".
        boolean operating = VelocitySensorEndpoint.availability(reading).isOperating(now, 0L);
        return sensor(device, "auxiliary", operating ? "ok" : "failed",
                OptionalDouble.empty(), unit, operating ? "no_reading" : "");
    }

    /**
     * Copies the device's type and offset into the sensor record.
     */
    private static AvionicsSensor sensor(NetworkDevice device, String role, String status,
                                         OptionalDouble value, String unit, String issue) {
        return new AvionicsSensor(
                device.type(), role, device.x(), device.y(), device.z(), status, value, unit, issue);
    }

    /**
     * Off any sublevel the bank is 0 (level flight); on one, the nose and up axes are rotated
     * through the host pose before the bank is computed.
     */
    private OptionalDouble bankAngle(Direction nose) {
        if (level == null) return OptionalDouble.empty();
        SubLevel host = containingSubLevel(this);
        if (host == null) return OptionalDouble.of(0.0);
        Vec3 localForward = new Vec3(nose.getStepX(), nose.getStepY(), nose.getStepZ());
        Vec3 worldForward = host.logicalPose().transformNormal(localForward).normalize();
        Vec3 worldUp = host.logicalPose().transformNormal(new Vec3(0.0, 1.0, 0.0)).normalize();
        return GpwsAttitude.bankDegrees(worldForward, worldUp);
    }

    /**
     * Returns the facing's unit vector, rotated through the host pose when the entity is on a
     * sublevel.
     */
    private static Vec3 worldDirection(BlockEntity entity, Direction facing) {
        Vec3 direction = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        SubLevel host = containingSubLevel(entity);
        return host == null ? direction
                : host.logicalPose().transformNormal(direction).normalize();
    }

    /**
     * Returns null for anything that is not a SubLevel, null included, so the != host checks
     * elsewhere treat "not on a sublevel" as one shared value.
     */
    private static SubLevel containingSubLevel(BlockEntity entity) {
        SubLevel containing = Sable.HELPER.getContaining(entity);
        return containing instanceof SubLevel subLevel ? subLevel : null;
    }

    /**
     * With now 200 and maxAge 20, a reading from tick 180 is fresh, one from 179 is stale, and one
     * from 201 is rejected as being from the future.
     */
    private static boolean fresh(ReadingStatus status, long readingTime, long now, long maxAge) {
        return status == ReadingStatus.VALID && readingTime <= now && now - readingTime <= maxAge;
    }

    private static GpwsSample emptySample(long gameTime, NetworkStatus status) {
        return new GpwsSample(gameTime, status, 0, 0, false, OptionalDouble.empty(), gameTime,
                0, false, false, false, List.of(), OptionalDouble.empty());
    }

    /**
     * Every channel starts UNAVAILABLE at tick 0 with a placeholder severity, and both phases are
     * UNKNOWN.
     */
    private static GpwsEngine.Evaluation initialEvaluation() {
        EnumMap<AlertChannel, AlertReading> alerts = new EnumMap<>(AlertChannel.class);
        for (AlertChannel channel : AlertChannel.values()) {
            alerts.put(channel, new AlertReading(
                    channel, AlertState.UNAVAILABLE, AlertSeverity.ADVISORY, 0L));
        }
        return new GpwsEngine.Evaluation(FlightPhase.UNKNOWN, FlightPhase.UNKNOWN,
                OptionalDouble.empty(), Map.copyOf(alerts), Map.of());
    }

    /**
     * Returns false and raises no events when the configuration reports no change.
     */
    public boolean setSensitivity(GpwsSensitivity updated) {
        if (!configuration.setSensitivity(updated)) return false;
        configurationChanged();
        reEvaluate();
        return true;
    }

    public boolean setInhibited(AlertChannel channel, boolean inhibited) {
        if (!configuration.setInhibited(channel, inhibited)) return false;
        configurationChanged();
        reEvaluate();
        return true;
    }

    /**
     * Only inhibitable channels are touched, and the whole batch raises at most one configuration
     * event and one re-evaluation.
     */
    public boolean setAllInhibited(boolean inhibited) {
        boolean changed = false;
        for (AlertChannel channel : AlertChannel.values()) {
            if (GpwsConfiguration.inhibitable(channel)) {
                changed |= configuration.setInhibited(channel, inhibited);
            }
        }
        if (!changed) return false;
        configurationChanged();
        reEvaluate();
        return true;
    }

    /**
     * On the server this runs a full evaluation, and on the client nothing happens. Without a
     * level the engine re-runs on the cached sample, so a configuration change still shows up.
     */
    private void reEvaluate() {
        if (level != null) {
            if (!level.isClientSide) evaluate();
        } else {
            applySample(latestSample, sensors, testingOverride, safeScanInterval());
        }
    }

    /**
     * setChanged marks the block for saving, so the new configuration is persisted.
     */
    private void configurationChanged() {
        setChanged();
        peripheral.events().publishConfigurationChanged();
    }

    /**
     * Only the configuration is persisted; samples, sensors and the test deadline are rebuilt by
     * later evaluations.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        configuration.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        configuration = GpwsConfiguration.load(tag);
    }

    /**
     * Locale.ROOT keeps the ids the same on every system locale.
     */
    static String lower(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Clients receive the full saved data, which here is the configuration.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}

/*
 * Turns one sensor sample per call into a set of ground proximity alerts. Each call derives a
 * vertical speed from successive clearance readings, infers and debounces a flight phase, and
 * tracks the highest clearance reached during takeoff or climb. It then scores each alert channel
 * against threshold rules and passes the result through a per-channel latch that needs several
 * agreeing samples before it changes state. All of this history is held in the instance, so each
 * engine carries one aircraft's state across calls. Test mode reports every channel as an active
 * warning without touching the latches.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.EnumMap;
import java.util.Map;
import java.util.OptionalDouble;

public final class GpwsEngine {
    /**
     * Ticks after the peak was last raised during which a clearance loss still counts as sinking
     * after takeoff; after that the peak is dropped.
     */
    private static final long TAKEOFF_PEAK_WINDOW_TICKS = 100L;
    private static final double GROUND_CLEARANCE = 1.5D;
    private static final double GROUND_VERTICAL_SPEED = 0.5D;
    private static final double TAKEOFF_VERTICAL_SPEED = 1.0D;
    private static final double LEVEL_VERTICAL_SPEED = 0.5D;
    /**
     * Maximum angle in degrees between a terrain contact and the forward direction for that
     * contact to raise a pull-up.
     */
    private static final double PULL_UP_CONE_HALF_ANGLE = 22.5D;

    /**
     * One latch per channel, created in the constructor so every lookup finds one; the latches
     * carry confirmation counts and the active severity that hysteresis reads across calls.
     */
    private final EnumMap<AlertChannel, AlertLatch> latches = new EnumMap<>(AlertChannel.class);

    private FlightPhase automaticPhase = FlightPhase.UNKNOWN;
    /**
     * Phase seen on recent samples that has not yet replaced automaticPhase; candidateSamples
     * counts its consecutive sightings.
     */
    private FlightPhase candidatePhase;
    private int candidateSamples;
    /**
     * Game time of the first reading in the current run of ground-like readings, or -1 when no
     * such run is in progress.
     */
    private long groundCandidateSince = -1L;
    /**
     * Set only for the current call while readings look like ground, so terrain channels are muted
     * even before the ground phase is confirmed.
     */
    private boolean groundQualificationActive;
    private Double previousClearance;
    private long previousClearanceTime = -1L;
    /**
     * Clearance change scaled by 20 per elapsed tick; null until two usable measurements exist.
     */
    private Double verticalSpeed;
    private Double takeoffPeak;
    private long takeoffPeakTime = -1L;
    /**
     * Copied from the configuration at the start of each evaluate so the threshold scaling inside
     * the channel checks uses the current sensitivity.
     */
    private GpwsSensitivity sensitivityForCurrentEvaluation = GpwsSensitivity.NORMAL;
    /**
     * When non-null, replaces the inferred phase for rules and peak tracking and stops the muting
     * on unconfirmed ground; automatic inference keeps running underneath.
     */
    FlightPhase phaseOverride;

    public GpwsEngine() {
        for (AlertChannel channel : AlertChannel.values()) latches.put(channel, new AlertLatch());
    }

    /**
     * Order matters: vertical speed is updated before phase inference reads it, and the phase is
     * resolved before the peak tracker and channel checks use it. Reasons are kept only for
     * channels whose reading ends up unavailable, and both maps are returned as immutable copies.
     */
    public Evaluation evaluate(GpwsSample sample, GpwsConfiguration configuration, boolean testing, int sampleIntervalTicks) {
        if (sampleIntervalTicks < 1) throw new IllegalArgumentException("sampleIntervalTicks must be positive");
        sensitivityForCurrentEvaluation = configuration.sensitivity();
        updateVerticalSpeed(sample, sampleIntervalTicks);
        updateAutomaticPhase(sample);
        FlightPhase phase = phaseOverride == null ? automaticPhase : phaseOverride;
        updateTakeoffPeak(sample, phase);

        EnumMap<AlertChannel, AlertReading> alerts = new EnumMap<>(AlertChannel.class);
        EnumMap<AlertChannel, String> reasons = new EnumMap<>(AlertChannel.class);
        // Test mode leaves the latches untouched, so normal alert state resumes unchanged once
        // testing stops.
        if (testing) {
            for (AlertChannel channel : AlertChannel.values()) {
                alerts.put(channel, new AlertReading(channel, AlertState.ACTIVE, AlertSeverity.WARNING, sample.gameTime()));
            }
        } else {
            EnumMap<AlertChannel, Candidate> candidates = evaluateCandidates(sample, phase);
            for (AlertChannel channel : AlertChannel.values()) {
                if (configuration.inhibited(channel)) {
                    // Clearing the latch means that when inhibition ends, an alert has to be
                    // confirmed again from scratch.
                    latches.get(channel).forceInactive();
                    alerts.put(channel, new AlertReading(channel, AlertState.INHIBITED, AlertSeverity.ADVISORY, sample.gameTime()));
                } else {
                    Candidate candidate = candidates.get(channel);
                    AlertReading reading = updateLatch(channel, candidate, configuration.rule(channel, phase), sample.gameTime());
                    if (reading.state() == AlertState.UNAVAILABLE && candidate.reason() != null) reasons.put(channel, candidate.reason());
                    alerts.put(channel, reading);
                }
            }
        }
        return new Evaluation(phase, automaticPhase, optional(verticalSpeed), Map.copyOf(alerts), Map.copyOf(reasons));
    }

    /**
     * A missing clearance wipes the history. A measurement at the same game time as the last one
     * is ignored and keeps the previous speed. A measurement from an earlier time restarts the
     * history.
     */
    private void updateVerticalSpeed(GpwsSample sample, int sampleIntervalTicks) {
        if (sample.clearance().isEmpty()) {
            previousClearance = null; previousClearanceTime = -1L; verticalSpeed = null; return;
        }
        double current = sample.clearance().getAsDouble();
        long measurementTime = sample.clearanceGameTime();
        if (previousClearance == null || measurementTime <= previousClearanceTime) {
            if (previousClearance == null || measurementTime < previousClearanceTime) {
                previousClearance = current; previousClearanceTime = measurementTime; verticalSpeed = null;
            }
            return;
        }
        long elapsed = measurementTime - previousClearanceTime;
        // Readings more than two sample intervals apart are treated as a gap. Example: clearance
        // 10, then 9 two ticks later, with interval 2 gives (9 - 10) * 20 / 2 = -10. The same pair
        // five ticks apart exceeds the limit of 4 and yields no speed.
        if (elapsed <= sampleIntervalTicks * 2L) verticalSpeed = (current - previousClearance) * 20.0D / elapsed;
        else verticalSpeed = null;
        previousClearance = current;
        previousClearanceTime = measurementTime;
    }

    /**
     * Ground needs 20 ticks of continuous ground-like readings, while any other phase replaces the
     * current one after two consecutive samples agree. Without a vertical speed the phase is held,
     * but the ground run restarts.
     */
    private void updateAutomaticPhase(GpwsSample sample) {
        groundQualificationActive = false;
        if (sample.clearance().isEmpty()) {
            automaticPhase = FlightPhase.UNKNOWN; candidatePhase = null; candidateSamples = 0; groundCandidateSince = -1L; return;
        }
        double clearance = sample.clearance().getAsDouble();
        if (verticalSpeed == null) {
            groundCandidateSince = -1L; return;
        }
        FlightPhase next = inferPhase(clearance, verticalSpeed);
        if (next == FlightPhase.GROUND) {
            // Ground-like readings suppress terrain alerts while the ground phase is being confirmed.
            groundQualificationActive = true;
            candidatePhase = null; candidateSamples = 0;
            if (automaticPhase == FlightPhase.GROUND) return;
            if (groundCandidateSince < 0L) groundCandidateSince = sample.gameTime();
            // Example: ground-like readings starting at tick 100 switch the phase at tick 120 or
            // later, provided no other reading breaks the run.
            if (sample.gameTime() - groundCandidateSince >= 20L) {
                automaticPhase = FlightPhase.GROUND; groundCandidateSince = -1L;
            }
            return;
        }
        groundCandidateSince = -1L;
        if (next == automaticPhase) {
            candidatePhase = null; candidateSamples = 0; return;
        }
        // A different phase on the next sample restarts the count, so an alternating pattern never
        // confirms either phase.
        if (candidatePhase == next) candidateSamples++;
        else { candidatePhase = next; candidateSamples = 1; }
        if (candidateSamples >= 2) {
            automaticPhase = next; candidatePhase = null; candidateSamples = 0;
        }
    }

    /**
     * Tests run in order and the first match wins. Clearance 5 at speed 2 gives TAKEOFF, and
     * clearance 10 at speed 2 gives CLIMB. Speed -1 gives APPROACH at clearance 20 and DESCENT at
     * 40. Clearance 5 at speed 0 matches none and gives UNKNOWN.
     */
    private static FlightPhase inferPhase(double clearance, double verticalSpeed) {
        if (clearance <= GROUND_CLEARANCE && Math.abs(verticalSpeed) <= GROUND_VERTICAL_SPEED) return FlightPhase.GROUND;
        if (verticalSpeed > TAKEOFF_VERTICAL_SPEED && clearance < 8.0D) return FlightPhase.TAKEOFF;
        if (verticalSpeed > LEVEL_VERTICAL_SPEED) return FlightPhase.CLIMB;
        if (verticalSpeed < -LEVEL_VERTICAL_SPEED) return clearance <= 32.0D ? FlightPhase.APPROACH : FlightPhase.DESCENT;
        if (clearance > 8.0D) return FlightPhase.CRUISE;
        return FlightPhase.UNKNOWN;
    }

    /**
     * The peak only rises and is refreshed only when a new maximum is seen in takeoff or climb. It
     * is cleared on ground, over no terrain, or once 100 ticks pass without a new maximum.
     */
    private void updateTakeoffPeak(GpwsSample sample, FlightPhase phase) {
        if (phase == FlightPhase.GROUND || sample.noTerrainBelow()) { takeoffPeak = null; takeoffPeakTime = -1L; return; }
        if (sample.clearance().isPresent() && (phase == FlightPhase.TAKEOFF || phase == FlightPhase.CLIMB)) {
            double clearance = sample.clearance().getAsDouble();
            if (takeoffPeak == null || clearance > takeoffPeak) { takeoffPeak = clearance; takeoffPeakTime = sample.gameTime(); }
        }
        if (takeoffPeakTime >= 0L && sample.gameTime() - takeoffPeakTime > TAKEOFF_PEAK_WINDOW_TICKS) { takeoffPeak = null; takeoffPeakTime = -1L; }
    }

    /**
     * Sensor failure is always evaluated; the other channels are forced inactive on ground.
     * Thresholds come from the static envelope for the phase, while the confirmation counts
     * applied later come from the configuration's rule.
     */
    private EnumMap<AlertChannel, Candidate> evaluateCandidates(GpwsSample sample, FlightPhase phase) {
        EnumMap<AlertChannel, Candidate> result = new EnumMap<>(AlertChannel.class);
        result.put(AlertChannel.SENSOR_FAIL, sensorFail(sample));
        boolean ground = phase == FlightPhase.GROUND || (phaseOverride == null && groundQualificationActive);
        result.put(AlertChannel.TERRAIN, ground ? Candidate.inactive() : terrain(sample, GpwsConfiguration.envelope(AlertChannel.TERRAIN, phase)));
        result.put(AlertChannel.PULL_UP, ground ? Candidate.inactive() : pullUp(sample, GpwsConfiguration.envelope(AlertChannel.PULL_UP, phase)));
        result.put(AlertChannel.SINK_RATE, ground ? Candidate.inactive() : sinkRate(sample, GpwsConfiguration.envelope(AlertChannel.SINK_RATE, phase)));
        result.put(AlertChannel.DONT_SINK, ground ? Candidate.inactive() : dontSink(sample, phase, GpwsConfiguration.envelope(AlertChannel.DONT_SINK, phase)));
        result.put(AlertChannel.TOO_LOW, ground ? Candidate.inactive() : tooLow(sample, GpwsConfiguration.envelope(AlertChannel.TOO_LOW, phase)));
        result.put(AlertChannel.BANK_ANGLE, ground ? Candidate.inactive() : bankAngle(sample, GpwsConfiguration.envelope(AlertChannel.BANK_ANGLE, phase)));
        return result;
    }

    /**
     * Uses the nearest contact that threatens the flight path, or infinity when none does. A
     * detected threat is reported even with partial coverage; only a clear result with incomplete
     * coverage becomes unavailable.
     */
    private Candidate terrain(GpwsSample sample, GpwsRule rule) {
        if (sample.terrainScannerCount() == 0) return Candidate.unavailable(REASON_NO_SCANNER);
        double nearest = sample.terrainContacts().stream().filter(GpwsSample.TerrainContact::threatensFlightPath).mapToDouble(GpwsSample.TerrainContact::distance).min().orElse(Double.POSITIVE_INFINITY);
        AlertSeverity severity = lowerThresholdSeverity(AlertChannel.TERRAIN, nearest, rule);
        if (severity != null) return Candidate.active(severity);
        return sample.terrainCoverageComplete() ? Candidate.inactive() : Candidate.unavailable(REASON_PARTIAL_COVERAGE);
    }

    /**
     * Warns when a threatening contact inside the forward cone is within the pull-up caution or
     * warning distance. It also warns when the time to ground (clearance divided by descent speed)
     * is at or below the scaled secondary threshold, which is widened by hysteresis while a
     * warning is active. Example: clearance 30 at speed -10 gives 3, which triggers with a
     * threshold of 4.
     */
    private Candidate pullUp(GpwsSample sample, GpwsRule rule) {
        boolean altitudeTrendAvailable = sample.clearance().isPresent() && verticalSpeed != null;
        boolean terrainCoverageAvailable = sample.terrainScannerCount() > 0 && sample.pullUpTerrainCoverageComplete();
        boolean knownTerrainDanger = sample.terrainContacts().stream().anyMatch(contact -> contact.threatensFlightPath()
                && contact.angleFromForwardDegrees() <= PULL_UP_CONE_HALF_ANGLE
                && lowerThresholdSeverity(AlertChannel.PULL_UP, contact.distance(), rule) != null);

        double timeThreshold = scaledLowThreshold(rule.secondaryWarningThreshold());
        if (currentSeverity(AlertChannel.PULL_UP) == AlertSeverity.WARNING) timeThreshold *= 1.0D + rule.hysteresisPercent() / 100.0D;
        boolean timeToGroundDanger = altitudeTrendAvailable && verticalSpeed < 0.0D
                && lowerValueAtRisk(sample.clearance().getAsDouble() / -verticalSpeed, timeThreshold);

        if (knownTerrainDanger || timeToGroundDanger) return Candidate.active(AlertSeverity.WARNING);

        // A detected danger takes priority; unavailability is only reported when neither
        // the altitude trend nor the terrain coverage can be used.
        if (sample.noTerrainBelow()) return Candidate.inactive();
        if (altitudeTrendAvailable || terrainCoverageAvailable) return Candidate.inactive();
        return sample.clearance().isEmpty() ? Candidate.unavailable(altimeterReason(sample)) : Candidate.unavailable(REASON_SETTLING);
    }

    private Candidate sinkRate(GpwsSample sample, GpwsRule rule) {
        if (sample.noTerrainBelow()) return Candidate.inactive();
        // Descent rate is the negated vertical speed floored at zero, so climbing scores 0.
        if (verticalSpeed == null) return Candidate.unavailable(sample.clearance().isEmpty() ? altimeterReason(sample) : REASON_SETTLING);
        return Candidate.fromSeverity(highThresholdSeverity(AlertChannel.SINK_RATE, Math.max(0.0D, -verticalSpeed), rule));
    }

    private Candidate dontSink(GpwsSample sample, FlightPhase phase, GpwsRule rule) {
        if (sample.noTerrainBelow()) return Candidate.inactive();
        if (sample.clearance().isEmpty()) return Candidate.unavailable(altimeterReason(sample));
        boolean takeoffOrClimb = phase == FlightPhase.TAKEOFF || phase == FlightPhase.CLIMB;
        // Outside takeoff and climb, the check runs only while a peak younger than the window
        // exists. Inside them, a missing peak reports settling rather than inactive.
        if (!takeoffOrClimb && (takeoffPeak == null || takeoffPeakTime < 0L || sample.gameTime() - takeoffPeakTime > TAKEOFF_PEAK_WINDOW_TICKS)) return Candidate.inactive();
        if (takeoffPeak == null) return Candidate.unavailable(REASON_SETTLING);
        // Example: a peak of 20 and a current clearance of 14 give a loss of 6; rising above the
        // peak counts as 0.
        double lostClearance = Math.max(0.0D, takeoffPeak - sample.clearance().getAsDouble());
        return Candidate.fromSeverity(highThresholdSeverity(AlertChannel.DONT_SINK, lostClearance, rule));
    }

    private Candidate tooLow(GpwsSample sample, GpwsRule rule) {
        if (sample.noTerrainBelow()) return Candidate.inactive();
        if (sample.clearance().isEmpty()) return Candidate.unavailable(altimeterReason(sample));
        return Candidate.fromSeverity(lowerThresholdSeverity(AlertChannel.TOO_LOW, sample.clearance().getAsDouble(), rule));
    }

    private Candidate bankAngle(GpwsSample sample, GpwsRule rule) {
        if (sample.bankAngleDegrees().isEmpty()) return Candidate.unavailable(REASON_NO_ATTITUDE);
        // Left and right bank are treated alike by taking the absolute angle.
        return Candidate.fromSeverity(highThresholdSeverity(AlertChannel.BANK_ANGLE, Math.abs(sample.bankAngleDegrees().getAsDouble()), rule));
    }

    private static Candidate sensorFail(GpwsSample sample) {
        // A disconnected network, no altimeters, an altimeter fault or a scanner fault each raise
        // a caution on their own.
        boolean failed = sample.networkStatus() != NetworkStatus.CONNECTED || sample.altimeterCount() == 0 || sample.altimeterFault() || sample.terrainScannerFault();
        return failed ? Candidate.active(AlertSeverity.CAUTION) : Candidate.inactive();
    }

    private static String altimeterReason(GpwsSample sample) {
        // Distinguishes a missing or faulted altimeter from one that simply has no clearance
        // reading.
        return sample.altimeterCount() <= 0 || sample.altimeterFault() ? REASON_NO_ALTIMETER : REASON_NO_CLEARANCE;
    }

    /**
     * Severity for limits crossed from above: warning is checked first, then caution, and a zero
     * threshold disables that level. Once active, the limit is widened so the alert does not
     * flicker. Example: warning 10 with 20% hysteresis triggers at 10 or less and, once a warning,
     * holds until the value exceeds 12. The caution level widens when any severity is active.
     */
    private AlertSeverity lowerThresholdSeverity(AlertChannel channel, double value, GpwsRule rule) {
        AlertSeverity previous = currentSeverity(channel);
        double warning = scaledLowThreshold(rule.warningThreshold());
        double caution = scaledLowThreshold(rule.cautionThreshold());
        double hysteresis = rule.hysteresisPercent() / 100.0D;
        if (warning > 0.0D && value <= warning * (previous == AlertSeverity.WARNING ? 1.0D + hysteresis : 1.0D)) return AlertSeverity.WARNING;
        if (caution > 0.0D && value <= caution * (previous != null ? 1.0D + hysteresis : 1.0D)) return AlertSeverity.CAUTION;
        return null;
    }

    /**
     * Mirror for limits crossed from below: an active alert holds until the value falls below the
     * threshold times one minus the hysteresis. Example: warning 10 with 20% hysteresis holds
     * until the value drops below 8.
     */
    private AlertSeverity highThresholdSeverity(AlertChannel channel, double value, GpwsRule rule) {
        AlertSeverity previous = currentSeverity(channel);
        double warning = scaledHighThreshold(rule.warningThreshold());
        double caution = scaledHighThreshold(rule.cautionThreshold());
        double hysteresis = rule.hysteresisPercent() / 100.0D;
        if (warning > 0.0D && value >= warning * (previous == AlertSeverity.WARNING ? 1.0D - hysteresis : 1.0D)) return AlertSeverity.WARNING;
        if (caution > 0.0D && value >= caution * (previous != null ? 1.0D - hysteresis : 1.0D)) return AlertSeverity.CAUTION;
        return null;
    }

    // Thresholds are scaled by the sensitivity of the current evaluation, separately for
    // limits crossed from above and from below.
    private double scaledLowThreshold(double value) {
        return value * sensitivityForCurrentEvaluation.lowValueThresholdScale();
    }

    private double scaledHighThreshold(double value) {
        return value * sensitivityForCurrentEvaluation.highValueThresholdScale();
    }

    /**
     * A zero or negative threshold disables the check.
     */
    private static boolean lowerValueAtRisk(double value, double threshold) {
        return threshold > 0.0D && value <= threshold;
    }

    /**
     * A pull-up that is not yet active rises on a single sample. Clearing it, and every change on
     * the other channels, waits for the rule's confirmation count.
     */
    private AlertReading updateLatch(AlertChannel channel, Candidate candidate, GpwsRule rule, long gameTime) {
        AlertLatch latch = latches.get(channel);
        int required = channel == AlertChannel.PULL_UP && candidate.severity() != null && latch.state != AlertState.ACTIVE ? 1 : rule.confirmationSamples();
        return latch.update(channel, candidate, required, gameTime);
    }

    /**
     * Null unless the latch is active, which the hysteresis helpers read as no alert in progress.
     */
    private AlertSeverity currentSeverity(AlertChannel channel) {
        AlertLatch latch = latches.get(channel);
        return latch.state == AlertState.ACTIVE ? latch.severity : null;
    }

    private static AlertReading inactive(AlertChannel channel, long gameTime) {
        return new AlertReading(channel, AlertState.INACTIVE, AlertSeverity.ADVISORY, gameTime);
    }

    private static OptionalDouble optional(Double value) { return value == null ? OptionalDouble.empty() : OptionalDouble.of(value); }

    public static final String REASON_NO_ALTIMETER = "no_altimeter";
    public static final String REASON_NO_CLEARANCE = "no_clearance";
    public static final String REASON_NO_SCANNER = "no_scanner";
    public static final String REASON_NO_FRONT_SCANNER = "no_front_scanner";
    public static final String REASON_PARTIAL_COVERAGE = "partial_coverage";
    public static final String REASON_NO_ATTITUDE = "no_attitude";
    public static final String REASON_SETTLING = "settling";

    /**
     * phase is the one used for rules (override or inferred), and automaticPhase is the inferred
     * one; reasons holds entries only for unavailable channels.
     */
    public record Evaluation(FlightPhase phase, FlightPhase automaticPhase, OptionalDouble verticalSpeed,
                              Map<AlertChannel, AlertReading> alerts, Map<AlertChannel, String> reasons) {}

    /**
     * available false drives the latch to unavailable; available true with a null severity means
     * inactive.
     */
    private record Candidate(boolean available, AlertSeverity severity, String reason) {
        static Candidate unavailable(String reason) { return new Candidate(false, null, reason); }
        static Candidate inactive() { return new Candidate(true, null, null); }
        static Candidate active(AlertSeverity severity) { return new Candidate(true, severity, null); }
        static Candidate fromSeverity(AlertSeverity severity) { return severity == null ? inactive() : active(severity); }
    }

    /**
     * Debounces one channel: unavailability applies at once, while any other change needs the
     * given number of consecutive samples asking for the same severity. The latch starts
     * unavailable, so even a first inactive reading must be confirmed.
     */
    private static final class AlertLatch {
        private AlertState state = AlertState.UNAVAILABLE;
        private AlertSeverity severity = AlertSeverity.ADVISORY;
        private AlertSeverity candidateSeverity;
        private int candidateCount;

        AlertReading update(AlertChannel channel, Candidate candidate, int confirmations, long gameTime) {
            if (!candidate.available()) {
                state = AlertState.UNAVAILABLE; severity = AlertSeverity.ADVISORY; candidateSeverity = null; candidateCount = 0;
                return new AlertReading(channel, state, severity, gameTime);
            }
            AlertState desiredState = candidate.severity() == null ? AlertState.INACTIVE : AlertState.ACTIVE;
            AlertSeverity desiredSeverity = candidate.severity() == null ? AlertSeverity.ADVISORY : candidate.severity();
            // Reaching the desired state again discards any half-counted change.
            if (state == desiredState && severity == desiredSeverity) { candidateSeverity = null; candidateCount = 0; return new AlertReading(channel, state, severity, gameTime); }
            if (candidateSeverity == desiredSeverity) candidateCount++;
            else { candidateSeverity = desiredSeverity; candidateCount = 1; }
            // Example: with 3 confirmations, an inactive latch turns active on the third
            // consecutive warning candidate; a caution in between restarts the count at 1.
            if (candidateCount >= confirmations) { state = desiredState; severity = desiredSeverity; candidateSeverity = null; candidateCount = 0; }
            return new AlertReading(channel, state, severity, gameTime);
        }

        void forceInactive() { state = AlertState.INACTIVE; severity = AlertSeverity.ADVISORY; candidateSeverity = null; candidateCount = 0; }
    }
}

/*
 * Server-side state and behaviour of one modular instrument table: a grid of lamps, buzzers,
 * switches, buttons, dials, FMS units and attitude indicators, with side maps keyed by each
 * module's anchor cell holding per-module data. Each serverTick call does several jobs in turn: it
 * samples FMS waypoint signals at the configured interval and sends throttled attitude samples to
 * tracking players. It also releases expired button presses, runs the table group's GPWS alert
 * cycle, drops spanning modules the group no longer supports, and sets the block's light from the
 * brightest lamp. Mutators check the cell against the grid, update the side maps, then mark the
 * entity dirty, push a block update and raise peripheral events; link subscriptions are rebuilt
 * from the whole configuration after each module change. saveAdditional persists module
 * configuration and test signals, while getUpdateTag adds transient alert, link, press and
 * self-test state for clients.
 */
package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsDataChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsEndpoint;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsNetworkManager;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSignalProvider;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.ReadingStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.SensorReading;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsLocation;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleIndex;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsSignalLogic;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsSignalSnapshot;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralBinding;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsModuleItem;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeDisplayPayload;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.aeronauticsflybyinstruments.sound.PanelAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Reports the avionics type "modular_table" and exposes two data channels per FMS module. Every
 * side map is keyed by cellKey of a module's anchor cell, its lowest column and row, so each
 * lookup first resolves a clicked cell to the covering module and then uses that module's column
 * and row.
 */
public final class ModularTableBlockEntity extends BlockEntity implements AvionicsEndpoint, AvionicsSignalProvider {
    private PanelGrid grid = new PanelGrid();
    /**
     * Random per instance and never written to NBT, so it differs each time the entity object is
     * created.
     */
    private final UUID interactionToken = UUID.randomUUID();
    /**
     * Tokens are assigned lazily by moduleToken and dropped when the module is removed, when the
     * grid is drained and on load, so a module installed again at the same cell gets a new token.
     */
    private final Map<Integer, UUID> installationTokens = new HashMap<>();

    public UUID interactionToken() {
        return interactionToken;
    }

    /**
     * Any cell of a spanning module resolves to the same anchor key, so all six cells of a 2×3 FMS
     * return one UUID; an empty cell returns null.
     */
    public UUID moduleToken(int column, int row) {
        return grid.at(column, row)
            .map(module -> installationTokens.computeIfAbsent(
                cellKey(module.column(), module.row()), ignored -> UUID.randomUUID()))
            .orElse(null);
    }
    /**
     * Channel name to value for modules whose output source is test; saved under TestSignals and
     * reloaded only for non-blank names up to 64 characters with finite values.
     */
    private final Map<String, Double> testSignals = new HashMap<>();
    /**
     * Per-lamp render intensity overrides in 0 to 15; they are carried to clients only in the
     * update tag and are not part of the saved tag.
     */
    private final Map<Integer, Integer> lampTestIntensities = new HashMap<>();
    private final Map<Integer, LampLinkData> lampLinkData = new HashMap<>();
    /**
     * Received link power per lamp cell in 1 to 15; power 0 is represented by the key being
     * absent.
     */
    private final Map<Integer, Integer> lampLinkPowers = new HashMap<>();
    private final Map<Integer, LuaLampState> luaLampStates = new HashMap<>();
    private final Map<Integer, PanelInputData> inputModules = new HashMap<>();
    /**
     * Game time until which each button reads as pressed; tickInputModules removes entries once
     * that time is reached.
     */
    private final Map<Integer, Long> buttonPressedUntil = new HashMap<>();
    /**
     * Holds the link subscriptions for lamps and input modules and reports incoming strengths to
     * onLampLinkStrength.
     */
    private final PanelLinkBridge linkBridge = new PanelLinkBridge(this, this::onLampLinkStrength);
    private final Map<Integer, FmsModuleData> fmsModules = new HashMap<>();
    private final Map<Integer, AttitudeIndicatorData> attitudeModules = new HashMap<>();
    /**
     * Last attitude sample sent per indicator cell, used to throttle sends; removing an entry
     * forces the next sample out.
     */
    private final Map<Integer, SentAttitude> attitudeSent = new HashMap<>();
    /**
     * Keyed by FMS module id rather than by cell, so signals follow a module's identity.
     */
    private final Map<UUID, FmsSignalSnapshot> fmsSignals = new HashMap<>();
    /**
     * Long.MIN_VALUE marks never sampled, so the first serverTick call samples FMS signals at
     * once.
     */
    private long lastFmsSignalUpdate = Long.MIN_VALUE;
    private Direction aircraftNose;
    /**
     * Highest severity per gpws.* channel from the last alert sample; the field is always replaced
     * by an immutable map rather than edited in place.
     */
    private Map<String, Integer> gpwsSeverities = Map.of();
    private NetworkStatus alertNetworkStatus = NetworkStatus.DISCONNECTED;
    private boolean gpwsAvailable;
    private boolean muted;
    /**
     * Game time at which the panel self-test ends; 0 means there is no test left to expire.
     */
    private long testPanelUntil;
    /**
     * Alert keys and severities that were sounding at the previous alert sample; sampleGpwsAlerts
     * reads and writes only the group leader's copy.
     */
    private Map<String, Integer> activeSoundAlerts = Map.of();
    private final PeripheralBinding<PeripheralEvents.Table> peripheral = new PeripheralBinding<>(new PeripheralEvents.Table() {});
    TablePanel panel;
    int panelVersion = -1;
    /**
     * Last TablePanel version seen by serverTick; starting at -1 makes the first comparison run
     * dropUnsupportedModules unless the version is itself -1.
     */
    private int footprintVersion = -1;

    /**
     * Alert channel handled apart from ordinary severities: a module on it follows inopActive
     * instead of the channel's stored level.
     */
    private static final String INOP_CHANNEL = "gpws.sensor_fail";

    /** Ticks between attitude samples. */
    static final int ATTITUDE_SAMPLE_TICKS = 2;
    /** Longest gap, in ticks, before an unchanged attitude sample is sent again. */
    static final int ATTITUDE_HEARTBEAT_TICKS = 20;

    public ModularTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MODULAR_TABLE_ENTITY.get(), pos, state);
    }

    public PanelGrid grid() {
        return grid;
    }

    public PeripheralBinding<PeripheralEvents.Table> peripheral() {
        return peripheral;
    }

    @Override
    public String avionicsType() {
        return "modular_table";
    }

    /**
     * Rejects blank or over-64-character channels, non-finite thresholds and cells not covered by
     * a lamp before asking the grid; any cell of a lamp may be given.
     */
    public boolean configureModule(int column, int row, String channel, double threshold) {
        if (channel == null || channel.isBlank() || channel.length() > 64 || !Double.isFinite(threshold)) {
            return false;
        }
        if (grid.at(column, row).filter(ModularTableBlockEntity::isLampModule).isEmpty()) {
            return false;
        }
        if (!grid.configureAt(column, row, channel, threshold)) {
            return false;
        }
        PanelGrid.Module module = grid.at(column, row).orElseThrow();
        // Any lua state held for the lamp is discarded when it is reconfigured.
        luaLampStates.remove(cellKey(module.column(), module.row()));
        changed("configured", module);
        return true;
    }

    public boolean setTestSignal(String channel, double value) {
        if (channel == null || channel.isBlank() || channel.length() > 64 || !Double.isFinite(value)) {
            return false;
        }
        // Severities are captured before and compared after the change, so alertOutputsChanged
        // fires only when a lamp or buzzer actually moved, e.g. a value of 0.6 crossing a 0.5
        // threshold.
        var previousOutputs = outputLevels();
        testSignals.put(channel, value);
        setChanged();
        if (level != null && !level.isClientSide) {
            // The block update carries the new value to clients; events are raised only on the
            // server.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            peripheral.events().testSignalChanged(channel, value);
            if (!previousOutputs.equals(outputLevels())) {
                peripheral.events().alertOutputsChanged();
            }
        }
        return true;
    }

    public double testSignal(String channel) {
        // Unset channels read as 0.0, so a lamp with threshold 0.5 stays dark until its channel is
        // set.
        return testSignals.getOrDefault(channel, 0.0D);
    }

    public boolean isModuleActive(PanelGrid.Module module) {
        // Only lamps and buzzers can be active. Checks run in priority: a running panel test
        // lights everything, then the output source decides, and the last branch compares the
        // channel's stored GPWS severity with the module's minimum through PanelAlertLogic.
        if (!isLampModule(module) && !module.type().equals("buzzer")) {
            return false;
        }
        // Without a level the time is taken as 0, so a test counts as running only while
        // testPanelUntil is positive.
        if (testingPanel(level == null ? 0L : level.getGameTime())) {
            return true;
        }
        if (module.outputSource().equals("test")) {
            return testSignal(module.channel()) >= module.threshold();
        }
        if (module.outputSource().equals("redstone_link")) {
            // A buzzer on the redstone_link source never turns on.
            if (!isLampModule(module)) {
                return false;
            }
            LampLinkData link = lampLinkData.get(cellKey(module.column(), module.row()));
            // Lit only when link data exists, its frequencies are enabled and the received power
            // reaches minPower; power 7 against a minPower of 8 stays dark.
            return link != null && link.frequencies().enabled()
                    && lampLinkPowers.getOrDefault(cellKey(module.column(), module.row()), 0) >= link.minPower();
        }
        if (module.outputSource().equals("lua")) {
            if (!isLampModule(module)) {
                return false;
            }
            LuaLampState lua = luaLampStates.get(cellKey(module.column(), module.row()));
            return lua != null && lua.lit();
        }
        // The INOP channel is checked before the severity lookup, so its lamp follows inopActive
        // rather than the stored severity.
        if (module.alertChannel().equals(INOP_CHANNEL)) {
            return inopActive();
        }
        return PanelAlertLogic.active(
                gpwsSeverities.getOrDefault(module.alertChannel(), 0),
                module.minimumSeverity());
    }

    /** Active when GPWS reports a sensor failure, is missing, or the network is not connected. */
    private boolean inopActive() {
        // Any one condition trips it: a connected network with severity 0 on the channel but no
        // gpws.* signal found still lights the lamp because gpwsAvailable is false.
        return gpwsSeverities.getOrDefault(INOP_CHANNEL, 0) >= 1
                || !gpwsAvailable
                || alertNetworkStatus != NetworkStatus.CONNECTED;
    }

    public String indication(PanelGrid.Module module) {
        return LampIndication.of(module);
    }

    /** The colour a lamp shows: from its link or lua state, otherwise from its indication and severity. */
    public LampIndication.Color lampColor(PanelGrid.Module module) {
        // Link and lua indications take their colour from stored per-lamp data, which falls back
        // to defaults for a cell with none; other indications derive it from the current severity,
        // which is 0 for an inactive module.
        String indication = LampIndication.of(module);
        if ("redstone_link".equals(indication)) {
            return lampLinkDataAt(module.column(), module.row()).color();
        }
        if ("lua".equals(indication)) {
            return luaLampStateAt(module.column(), module.row()).color();
        }
        return LampIndication.color(indication, moduleSeverity(module));
    }

    /** Applies an indication's alert source, channel and severity to a lamp or buzzer. */
    public boolean setIndication(int column, int row, String indication) {
        Optional<PanelGrid.Module> target = grid.at(column, row);
        // The && binds before ||, so the check rejects an empty cell or any module that is neither
        // a lamp nor a buzzer.
        if (target.isEmpty() || !isLampModule(target.get()) && !target.get().type().equals("buzzer")) {
            return false;
        }
        String type = isLampModule(target.get()) ? "lamp" : "buzzer";
        // The indication must be among the choices for the module's kind and currently available;
        // its predefined fields then go through configureAlertModule, which handles change
        // detection and events.
        if (!LampIndication.choices(type).contains(indication) || !LampIndication.available(indication)) {
            return false;
        }
        var fields = LampIndication.fields(indication).orElseThrow();
        return configureAlertModule(column, row, fields.source(), fields.alertChannel(), fields.minimumSeverity());
    }

    public int moduleSeverity(PanelGrid.Module module) {
        // Severity runs 0 to 3: 0 when inactive, 3 during a panel test or from a test signal, 3
        // for a red link or lua lamp and 2 otherwise, 2 for INOP, else the stored GPWS severity of
        // the channel.
        if (!isModuleActive(module)) {
            return 0;
        }
        if (testingPanel(level == null ? 0L : level.getGameTime())) {
            return 3;
        }
        if (module.outputSource().equals("test")) {
            return 3;
        }
        if (module.outputSource().equals("redstone_link") || module.outputSource().equals("lua")) {
            // The colour comes from lampColor, so a link or lua lamp shown in any colour other
            // than red reports 2.
            return lampColor(module) == LampIndication.Color.RED ? 3 : 2;
        }
        if (module.alertChannel().equals(INOP_CHANNEL)) {
            return 2;
        }
        return gpwsSeverities.getOrDefault(module.alertChannel(), 0);
    }

    public NetworkStatus alertNetworkStatus() {
        return alertNetworkStatus;
    }

    public String alertStatusId() {
        // no_gpws is reported only when connected without any gpws.* signal; otherwise the status
        // name is lowercased, e.g. CONNECTED becomes connected.
        return alertNetworkStatus == NetworkStatus.CONNECTED && !gpwsAvailable
                ? "no_gpws"
                : alertNetworkStatus.name().toLowerCase(Locale.ROOT);
    }

    public boolean gpwsAvailable() {
        return gpwsAvailable;
    }

    /** Single status word for the panel: connection first, then GPWS availability, then sensor failure. */
    public String panelStatusId() {
        // Any status other than CONNECTED is reported through alertStatusId, which returns the
        // lowercased status name in that case.
        if (alertNetworkStatus != NetworkStatus.CONNECTED) {
            return alertStatusId();
        }
        if (!gpwsAvailable) {
            return "no_gpws";
        }
        return gpwsSeverities.getOrDefault(INOP_CHANNEL, 0) >= 1 ? "inop" : "ok";
    }

    public boolean muted() {
        return muted;
    }

    public boolean configureAlertModule(int column, int row, String source, String channel, int severity) {
        // Short form: the local channel mirrors the alert channel and the local threshold is 0.5.
        return configureAlertModule(column, row, source, channel, severity, channel, 0.5D);
    }

    public boolean configureAlertModule(int column, int row, String source, String channel, int severity,
            String localChannel, double localThreshold) {
        Optional<PanelGrid.Module> target = grid.at(column, row);
        if (target.isEmpty() || !isLampModule(target.get()) && !target.get().type().equals("buzzer")) {
            return false;
        }
        // The module is captured before the grid update so an unchanged configuration can return
        // true without raising events.
        PanelGrid.Module previous = target.orElseThrow();
        if (!grid.configureAlertAt(column, row, source, channel, severity, localChannel, localThreshold)) {
            return false;
        }
        PanelGrid.Module current = grid.at(column, row).orElseThrow();
        // Leaving the lua source discards the lamp's lua state, so a later switch back to lua
        // starts from OFF.
        if (!"lua".equals(current.outputSource())) {
            luaLampStates.remove(cellKey(current.column(), current.row()));
        }
        // When the grid accepts the call but nothing differs, no update or events are raised.
        if (previous.equals(current)) {
            return true;
        }
        changed("configured", current);
        return true;
    }

    public boolean setBuzzerVolume(int column, int row, int volume) {
        // Comparing the modules before and after detects a volume that did not change; the grid
        // decides which modules and values it accepts.
        Optional<PanelGrid.Module> previous = grid.at(column, row);
        if (!grid.setBuzzerVolumeAt(column, row, volume)) {
            return false;
        }
        if (previous.equals(grid.at(column, row))) {
            return true;
        }
        changed("volume_changed", grid.at(column, row).orElseThrow());
        return true;
    }

    /** Applies an editor draft's alert settings and, for buzzers, its volume. */
    public boolean saveAlertDraft(int column, int row, String source, String channel, int severity,
            String localChannel, double localThreshold, int volume) {
        PanelGrid.Module previous = grid.at(column, row).orElse(null);
        // The volume range 0 to 100 is checked before anything is written, so a bad volume also
        // leaves the alert settings untouched.
        if (previous == null || !isLampModule(previous) && !previous.type().equals("buzzer")
                || volume < 0 || volume > 100) {
            return false;
        }
        if (!grid.configureAlertAt(column, row, source, channel, severity, localChannel, localThreshold)) {
            return false;
        }
        // Only buzzers take the draft volume; for lamps it is ignored.
        if (previous.type().equals("buzzer")) {
            grid.setBuzzerVolumeAt(column, row, volume);
        }
        PanelGrid.Module current = grid.at(column, row).orElseThrow();
        // Lua state only applies while the lua source is selected.
        if (!"lua".equals(current.outputSource())) {
            luaLampStates.remove(cellKey(current.column(), current.row()));
        }
        // One configured event covers both the alert and the volume change.
        if (!previous.equals(current)) {
            changed("configured", current);
        }
        return true;
    }

    /** Removes all modules and returns their item stacks. */
    public List<ItemStack> drainModuleStacks() {
        // Stacks are built first because moduleStack reads FMS data that the clears below discard.
        List<ItemStack> stacks = moduleStacks();
        // A fresh grid plus cleared side maps leaves the table empty, and every link subscription
        // is dropped.
        grid = new PanelGrid();
        installationTokens.clear();
        fmsModules.clear();
        attitudeModules.clear();
        attitudeSent.clear();
        fmsSignals.clear();
        lampTestIntensities.clear();
        lampLinkData.clear();
        lampLinkPowers.clear();
        luaLampStates.clear();
        inputModules.clear();
        buttonPressedUntil.clear();
        linkBridge.unregisterAll(level);
        return stacks;
    }

    public LampLinkData lampLinkDataAt(int column, int row) {
        // Empty or non-lamp cells yield a default LampLinkData; stored data is handed out as
        // data.copy() rather than the instance kept in the map.
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return new LampLinkData();
        }
        PanelGrid.Module found = module.orElseThrow();
        LampLinkData data = lampLinkData.get(cellKey(found.column(), found.row()));
        return data == null ? new LampLinkData() : data.copy();
    }

    /** Link power received by a lamp, zero when none. */
    public int lampLinkPower(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return 0;
        }
        PanelGrid.Module found = module.orElseThrow();
        // Absence reads as 0, matching how onLampLinkStrength stores zero power.
        return lampLinkPowers.getOrDefault(cellKey(found.column(), found.row()), 0);
    }

    public boolean setLampLinkConfig(int column, int row, SensorOutputConfig.FrequencyPair pair, int minPower,
            LampIndication.Color color) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        int key = cellKey(found.column(), found.row());
        // Equality against the stored entry makes saving identical settings a no-op that still
        // returns true.
        LampLinkData updated = new LampLinkData(pair, minPower, color);
        LampLinkData previous = lampLinkData.get(key);
        if (updated.equals(previous)) {
            return true;
        }
        lampLinkData.put(key, updated);
        // Disabling the frequencies drops any remembered power so the lamp reads 0 at once.
        if (!updated.frequencies().enabled()) {
            lampLinkPowers.remove(key);
        }
        // The bridge is rebuilt so its subscriptions follow the new frequencies.
        refreshLinkBridge();
        setChanged();
        if (level != null && !level.isClientSide) {
            syncClient();
            peripheral.events().alertOutputsChanged();
        }
        return true;
    }

    /** Stores the link power a lamp cell receives and notifies when the lamp turns on or off. */
    void onLampLinkStrength(int cellKey, int power) {
        // Power is clamped to 0 to 15, e.g. 20 becomes 15 and -3 becomes 0; an unchanged value
        // returns early.
        int clamped = Math.clamp(power, 0, 15);
        int previous = lampLinkPowers.getOrDefault(cellKey, 0);
        if (previous == clamped) {
            return;
        }
        // The key is decoded with the three-column layout of cellKey, e.g. key 5 gives column 2,
        // row 1.
        int col = cellKey % 3;
        int row = cellKey / 3;
        PanelGrid.Module module = grid.at(col, row).filter(ModularTableBlockEntity::isLampModule).orElse(null);
        // Activity is read before and after storing, so clients and peripherals hear only on/off
        // transitions; power moving from 9 to 10 above a minPower of 8 sends nothing.
        boolean wasActive = module != null && isModuleActive(module);
        // Zero is stored as absence, keeping lampLinkPowers free of zero entries.
        if (clamped == 0) {
            lampLinkPowers.remove(cellKey);
        } else {
            lampLinkPowers.put(cellKey, clamped);
        }
        boolean nowActive = module != null && isModuleActive(module);
        if (wasActive != nowActive && level != null && !level.isClientSide) {
            syncClient();
            peripheral.events().alertOutputsChanged();
        }
    }

    public LuaLampState luaLampStateAt(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return LuaLampState.OFF;
        }
        PanelGrid.Module found = module.orElseThrow();
        // A lamp with no stored state reads as LuaLampState.OFF.
        return luaLampStates.getOrDefault(cellKey(found.column(), found.row()), LuaLampState.OFF);
    }

    public boolean setLuaLampState(int column, int row, LuaLampState updated) {
        if (updated == null) {
            return false;
        }
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        // A lamp following another source cannot accept lua state: it would never be read.
        if (!"lua".equals(found.outputSource())) {
            return false;
        }
        int key = cellKey(found.column(), found.row());
        // Absence counts as OFF, so setting OFF on a lamp without state is a no-op that returns
        // true.
        LuaLampState previous = luaLampStates.getOrDefault(key, LuaLampState.OFF);
        if (updated.equals(previous)) {
            return true;
        }
        luaLampStates.put(key, updated);
        // The new state is saved with the block and pushed to clients before the output event is
        // raised.
        setChanged();
        syncClient();
        if (level == null || !level.isClientSide) {
            peripheral.events().alertOutputsChanged();
        }
        return true;
    }

    /** Removes a lua lamp's state; notifies only if the removed state was not off. */
    public boolean clearLuaLampState(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        if (!"lua".equals(found.outputSource())) {
            return false;
        }
        int key = cellKey(found.column(), found.row());
        // remove returns the old state; when there was none or it was OFF nothing visible changes,
        // so no update is sent, yet the call still succeeds.
        LuaLampState removed = luaLampStates.remove(key);
        if (removed != null && !removed.equals(LuaLampState.OFF)) {
            setChanged();
            syncClient();
            if (level == null || !level.isClientSide) {
                peripheral.events().alertOutputsChanged();
            }
        }
        return true;
    }

    public boolean placeSwitch(int column, int row) {
        return placeModule(new PanelGrid.Module("switch", column, row, 1, 1));
    }

    public boolean placeButton(int column, int row) {
        return placeModule(new PanelGrid.Module("button", column, row, 1, 1));
    }

    public boolean placeDial(int column, int row) {
        return placeModule(new PanelGrid.Module("dial", column, row, 1, 1));
    }

    public Optional<PanelInputData> inputDataAt(int column, int row) {
        // Only switch, button and dial style modules pass the isInputType filter.
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> PanelInputData.isInputType(candidate.type()));
        if (module.isEmpty()) {
            return Optional.empty();
        }
        PanelGrid.Module found = module.orElseThrow();
        // Reading creates and stores default input data for the cell when none exists, then
        // returns a copy.
        return Optional.of(inputModules
                .computeIfAbsent(cellKey(found.column(), found.row()), ignored -> new PanelInputData())
                .copy());
    }

    /** True while a button's press has not yet expired. */
    public boolean isButtonPressed(PanelGrid.Module module) {
        if (!"button".equals(module.type())) {
            return false;
        }
        long now = level == null ? 0L : level.getGameTime();
        // The press holds while the stored end time is strictly after now; at the end tick itself
        // the button reads released.
        return buttonPressedUntil.getOrDefault(cellKey(module.column(), module.row()), 0L) > now;
    }

    /** Stores an input module's settings and applies the resulting switch or dial output. */
    public boolean configureInputModule(int column, int row, PanelInputData updated) {
        if (updated == null) {
            return false;
        }
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> PanelInputData.isInputType(candidate.type()));
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        int key = cellKey(found.column(), found.row());
        // previous is null the first time a module is configured, which suppresses the dialChanged
        // event below.
        PanelInputData previous = inputModules.get(key);
        PanelInputData stored = updated.copy();
        // A pending press survives only for a button set to pulse a link; any other configuration
        // clears it so no stale press is transmitted.
        if (!"button".equals(found.type())
                || stored.buttonAction() != PanelInputData.ButtonAction.REDSTONE_LINK_PULSE) {
            buttonPressedUntil.remove(key);
        }
        inputModules.put(key, stored);
        // Subscriptions are rebuilt before outputs are applied so link transmitters reflect the
        // new settings.
        refreshLinkBridge();
        // Switch and dial outputs are applied at once on the server; buttons act only when
        // pressed.
        if (level instanceof ServerLevel serverLevel) {
            if ("switch".equals(found.type())) {
                PanelInputActions.applySwitch(serverLevel, this, key, stored);
            } else if ("dial".equals(found.type())) {
                PanelInputActions.applyDial(serverLevel, this, key, stored);
            }
        }
        // The event fires only when a dial's value or step count changed from an earlier stored
        // configuration; peripheral coordinates are 1-based.
        if ("dial".equals(found.type()) && previous != null
                && (previous.dialValue() != stored.dialValue() || previous.effectiveDialSteps() != stored.effectiveDialSteps())
                && (level == null || !level.isClientSide)) {
            peripheral.events().dialChanged(found.column() + 1, found.row() + 1,
                    stored.dialValue(), stored.effectiveDialSteps());
        }
        setChanged();
        syncClient();
        return true;
    }

    /** Toggles a switch, presses a button or advances a dial. */
    public boolean activateInputModule(int column, int row, @Nullable ServerPlayer player) {
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> PanelInputData.isInputType(candidate.type()));
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        int key = cellKey(found.column(), found.row());
        // Activation creates default input data when none is stored, so the first use works on a
        // module never configured.
        PanelInputData data = inputModules.computeIfAbsent(key, ignored -> new PanelInputData());
        switch (found.type()) {
            case "switch" -> {
                data.setSwitchOn(!data.switchOn());
                // Pitch tells on (0.6) from off (0.5).
                playInputSound(data.switchOn() ? 0.6F : 0.5F);
                if (level instanceof ServerLevel serverLevel) {
                    PanelInputActions.applySwitch(serverLevel, this, key, data);
                }
                if (level == null || !level.isClientSide) {
                    peripheral.events().switchToggled(found.column() + 1, found.row() + 1, data.switchOn());
                }
            }
            case "button" -> {
                long now = level == null ? 0L : level.getGameTime();
                // A pulsing button stays pressed for its pulseTicks, any other for 6 ticks; at
                // game time 100 with pulseTicks 10 the press ends at 110.
                int duration = data.buttonAction() == PanelInputData.ButtonAction.REDSTONE_LINK_PULSE
                        ? data.pulseTicks()
                        : 6;
                buttonPressedUntil.put(key, now + duration);
                playInputSound(0.75F);
                if (level instanceof ServerLevel serverLevel) {
                    // For a link pulse the bridge re-reads the button's power, which is now
                    // computed with pressed true; tickInputModules makes it re-read again when the
                    // press ends.
                    if (data.buttonAction() == PanelInputData.ButtonAction.REDSTONE_LINK_PULSE) {
                        notifyLinkPowerChanged(key);
                    } else {
                        PanelInputActions.applyButton(serverLevel, this, data, player);
                    }
                }
                if (level == null || !level.isClientSide) {
                    peripheral.events().buttonPressed(found.column() + 1, found.row() + 1);
                }
            }
            case "dial" -> {
                int steps = data.effectiveDialSteps();
                // The value wraps: with 4 steps the values are 0 to 4, and from 4 the next is (4 +
                // 1) % 5 = 0.
                data.setDialValue((data.dialValue() + 1) % (steps + 1));
                // Pitch rises with position from 0.6 to 0.95; value 2 of 4 gives 0.6 + 0.35 × 0.5
                // = 0.775, and Math.max avoids dividing by zero when steps is 0.
                playInputSound(0.6F + 0.35F * ((float) data.dialValue() / Math.max(1, steps)));
                if (level instanceof ServerLevel serverLevel) {
                    PanelInputActions.applyDial(serverLevel, this, key, data);
                }
                if (level == null || !level.isClientSide) {
                    peripheral.events().dialChanged(found.column() + 1, found.row() + 1,
                            data.dialValue(), steps);
                }
            }
            // Other types return false before the save and sync below.
            default -> {
                return false;
            }
        }
        setChanged();
        syncClient();
        return true;
    }

    /** Moves a dial one step in the direction of delta, clamped to its range. */
    public boolean stepDialModule(int column, int row, int delta) {
        // Only the sign of delta matters: the value moves one step and clamps instead of wrapping,
        // so value 4 of 4 with delta +3 stays 4 and returns true without sound or events.
        if (delta == 0) {
            return false;
        }
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(candidate -> "dial".equals(candidate.type()));
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        int key = cellKey(found.column(), found.row());
        PanelInputData data = inputModules.computeIfAbsent(key, ignored -> new PanelInputData());
        int steps = data.effectiveDialSteps();
        int next = Math.clamp(data.dialValue() + (delta > 0 ? 1 : -1), 0, steps);
        if (next == data.dialValue()) {
            return true;
        }
        data.setDialValue(next);
        playInputSound(0.6F + 0.35F * ((float) next / Math.max(1, steps)));
        if (level instanceof ServerLevel serverLevel) {
            PanelInputActions.applyDial(serverLevel, this, key, data);
        }
        if (level == null || !level.isClientSide) {
            peripheral.events().dialChanged(found.column() + 1, found.row() + 1, next, steps);
        }
        setChanged();
        syncClient();
        return true;
    }

    void notifyLinkPowerChanged(int cellKey) {
        // The bridge re-reads the power of the subscription at this cell key.
        linkBridge.notifyPowerChanged(level, cellKey);
    }

    private void playInputSound(float pitch) {
        if (level != null && !level.isClientSide) {
            // On the server a null player sends the click to every nearby player, including the
            // one who acted.
            level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK,
                    SoundSource.BLOCKS, 0.3F, pitch);
        }
    }

    /** Releases buttons whose press has expired and updates their link power. */
    private void tickInputModules(long now) {
        // An early exit keeps ticks with no pressed buttons cheap.
        if (buttonPressedUntil.isEmpty()) {
            return;
        }
        boolean expired = false;
        // The iterator allows entries to be removed during the scan.
        Iterator<Map.Entry<Integer, Long>> iterator = buttonPressedUntil.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Long> entry = iterator.next();
            // The entry is released when now equals its end time, the same tick at which
            // isButtonPressed already reads it as released.
            if (now >= entry.getValue()) {
                int key = entry.getKey();
                iterator.remove();
                // Power is re-read after removal so a pulsing button's transmitted level reflects
                // the release.
                notifyLinkPowerChanged(key);
                expired = true;
            }
        }
        // One client sync covers every button released this tick.
        if (expired) {
            syncClient();
        }
    }

    /** Rebuilds the link subscriptions from the module configuration. */
    void refreshLinkBridge() {
        // Only the server builds link subscriptions; clients return at once.
        if (level == null || level.isClientSide) {
            return;
        }
        // desired is the complete set of subscriptions, handed to sync in one piece each time.
        Map<Integer, PanelLinkBridge.LinkSpec> desired = new HashMap<>();
        for (PanelGrid.Module module : grid.modules()) {
            int key = cellKey(module.column(), module.row());
            // Lamps get a spec with flag true and a constant zero supplier, and only while their
            // link frequencies are enabled.
            if (isLampModule(module) && "redstone_link".equals(module.outputSource())) {
                LampLinkData data = lampLinkData.get(key);
                if (data != null && data.frequencies().enabled()) {
                    desired.put(key, new PanelLinkBridge.LinkSpec(true, data.frequencies(), () -> 0));
                }
            } else if (PanelInputData.isInputType(module.type())) {
                PanelInputData data = inputModules.get(key);
                // Input modules get a spec with flag false only when their data reports that they
                // transmit for their type.
                if (data != null && data.transmitsLink(module.type())) {
                    String moduleType = module.type();
                    // The supplier looks the data up on each call instead of capturing it here, so
                    // later edits and presses are reflected; a removed module yields 0.
                    desired.put(key, new PanelLinkBridge.LinkSpec(false, data.frequencies(), () -> {
                        PanelInputData live = inputModules.get(key);
                        if (live == null) {
                            return 0;
                        }
                        // pressed is recomputed from the current game time, so the power drops as
                        // soon as the press expires.
                        boolean pressed = "button".equals(moduleType)
                                && buttonPressedUntil.getOrDefault(key, 0L)
                                        > (level == null ? 0L : level.getGameTime());
                        return live.transmittedPower(moduleType, pressed);
                    }));
                }
            }
        }
        linkBridge.sync(level, desired);
    }

    public void setMuted(boolean value) {
        // Setting the current value changes nothing; on the server a change syncs clients and
        // raises a mute event.
        if (muted == value) {
            return;
        }
        muted = value;
        if (level != null && !level.isClientSide) {
            syncClient();
            peripheral.events().panelStateChanged("mute", muted);
        }
    }

    /** Drives every lamp and buzzer for a short self-test. */
    public void testPanel() {
        if (level == null || level.isClientSide) {
            return;
        }
        // The self-test lasts 60 ticks from now; testingPanel reads it and expirePanelTest ends
        // it.
        testPanelUntil = level.getGameTime() + 60L;
        syncClient();
        peripheral.events().panelStateChanged("test", true);
        peripheral.events().alertOutputsChanged();
    }

    /** Plays an installed buzzer at its configured volume. */
    public boolean testBuzzer(int column, int row) {
        // Uses the installed volume, so a buzzer saved at 0 is rejected by the draft overload.
        return grid.at(column, row).filter(module -> module.type().equals("buzzer"))
                .map(module -> testBuzzer(column, row, module.buzzerVolume())).orElse(false);
    }

    /** Plays a buzzer at an editor's draft volume, so the slider previews before anything commits. */
    public boolean testBuzzer(int column, int row, int draftVolume) {
        // Sound is played only on the server; elsewhere the call returns false.
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(candidate -> candidate.type().equals("buzzer"));
        // The draft volume must be 1 to 100, so 0 is rejected even though a buzzer may be saved at
        // 0.
        if (module.isEmpty() || draftVolume <= 0 || draftVolume > 100) {
            return false;
        }
        // The preview plays at severity 3.
        PanelAudio.play(serverLevel, this, module.get(), 3, draftVolume);
        return true;
    }

    /** Sets every lamp and buzzer to the default GPWS alert, with buzzers at full volume. */
    public int applyBasicSetup() {
        // configured counts lamps and buzzers whose alert configuration the grid accepted,
        // including ones already set that way.
        int configured = 0;
        for (PanelGrid.Module module : grid.modules()) {
            if (!isLampModule(module) && !module.type().equals("buzzer")) {
                continue;
            }
            if (configureAlertModule(module.column(), module.row(), "gpws", "gpws.any", 2)) {
                configured++;
            }
            if (module.type().equals("buzzer")) {
                // Buzzers are also set to full volume; that result is not counted.
                setBuzzerVolume(module.column(), module.row(), 100);
            }
        }
        return configured;
    }

    public static boolean isLampModule(PanelGrid.Module module) {
        // lamp_2x1 counts as a lamp everywhere this check is used.
        return module.type().equals("lamp") || module.type().equals("lamp_2x1");
    }

    /** Returns the renderer's actual intensity, including panel tests and test overrides. */
    public int lampRenderIntensity(PanelGrid.Module module) {
        // Precedence: a panel test gives 15, then a per-lamp override, then lua's time-based
        // intensity, then 15 or 0 by activity.
        if (testingPanel(level == null ? 0L : level.getGameTime())) {
            return 15;
        }
        int key = cellKey(module.column(), module.row());
        Integer override = lampTestIntensities.get(key);
        if (override != null) {
            return override;
        }
        if ("lua".equals(module.outputSource())) {
            LuaLampState lua = luaLampStates.get(key);
            // renderIntensity is given the current game time, so a lua lamp's value may change
            // from tick to tick.
            return lua == null ? 0 : lua.renderIntensity(level == null ? 0L : level.getGameTime());
        }
        return isModuleActive(module) ? 15 : 0;
    }

    /** Like lampRenderIntensity, but lua lamps report their steady intensity while lit. */
    private int lampSteadyIntensity(PanelGrid.Module module) {
        if (testingPanel(level == null ? 0L : level.getGameTime())) {
            return 15;
        }
        int key = cellKey(module.column(), module.row());
        Integer override = lampTestIntensities.get(key);
        if (override != null) {
            return override;
        }
        if ("lua".equals(module.outputSource())) {
            LuaLampState lua = luaLampStates.get(key);
            // Using intensity() instead of the time-based value keeps the table's emitted light
            // independent of game time.
            return lua == null || !lua.lit() ? 0 : lua.intensity();
        }
        return isModuleActive(module) ? 15 : 0;
    }

    public boolean setLampTestIntensity(int column, int row, int intensity) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        // The range and lamp checks come before any write.
        if (intensity < 0 || intensity > 15 || module.isEmpty()) {
            return false;
        }
        PanelGrid.Module lamp = module.orElseThrow();
        lampTestIntensities.put(cellKey(lamp.column(), lamp.row()), intensity);
        // Only a block update is sent, without setChanged, because overrides live only in the
        // update tag.
        syncLampTestIntensities();
        return true;
    }

    public boolean clearLampTestIntensity(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row).filter(ModularTableBlockEntity::isLampModule);
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module lamp = module.orElseThrow();
        // Clearing a cell with no override returns false and sends nothing.
        if (lampTestIntensities.remove(cellKey(lamp.column(), lamp.row())) == null) {
            return false;
        }
        syncLampTestIntensities();
        return true;
    }

    private static int cellKey(int column, int row) {
        // Packs a cell into one int for three columns: column 2, row 1 gives 5, and getUpdateTag
        // and onLampLinkStrength decode it with key % 3 and key / 3.
        return row * 3 + column;
    }

    private void syncLampTestIntensities() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public boolean placeLamp(int column, int row) {
        return placeModule(defaultAlertModule("lamp", column, row, 1, 1));
    }

    public boolean placeBuzzer(int column, int row) {
        return placeModule(defaultAlertModule("buzzer", column, row, 1, 1));
    }

    private static PanelGrid.Module defaultAlertModule(String type, int column, int row, int width, int height) {
        return defaultAlertModule(type, column, row, width, height, Direction.NORTH);
    }

    private static PanelGrid.Module defaultAlertModule(String type, int column, int row, int width, int height,
            Direction view) {
        // New lamps and buzzers follow the test channel at threshold 0.5 and carry GPWS defaults,
        // gpws.any at minimum severity 2 with volume 100; rotation is implied from type and
        // footprint.
        return new PanelGrid.Module(type, column, row, width, height,
                "test", 0.5D, "gpws", "gpws.any", 2, 100, view,
                ModuleRotation.implied(type, width, height));
    }

    /** Places an unrotated FMS module facing north. */
    public boolean placeFmsModule(int column, int row, FmsModuleData data) {
        return placeFms(column, row, 0, Direction.NORTH, data, false);
    }

    private boolean placeFms(int column, int row, int rotation, Direction view,
                             FmsModuleData data, boolean claim) {
        // claim selects anchored placement, which skips the fit check below; the footprint is the
        // FMS size at the given rotation.
        if (data == null) {
            return false;
        }
        ModuleRotation.Size size = ModuleRotation.footprint("fms", rotation);
        PanelGrid.Module module = new PanelGrid.Module(
                "fms", column, row, size.width(), size.height(),
                "test", 0.5D, "test", "gpws.any", 2, 100, view, rotation);
        // Anchored placement skips the fit check.
        if (!claim && !grid.canFit(column, row, size.width(), size.height())) {
            return false;
        }
        FmsModuleData installed = data.copy();
        // The item's data is copied, and given a new random UUID when FmsModuleIndex reports its
        // id as already present in the level.
        if (level != null && FmsModuleIndex.hasIdentity(level, installed.id())) {
            installed.replaceIdentity(UUID.randomUUID());
        }
        // Data is stored only after the grid accepted the module, so a failed placement leaves no
        // entry behind.
        if (!(claim ? grid.placeAnchored(module) : grid.place(module))) {
            return false;
        }
        fmsModules.put(cellKey(column, row), installed);
        // Sampling with publish gives the new module a signal snapshot at once and raises its
        // change events.
        sampleFmsSignals(true);
        changed("placed", grid.at(column, row).orElseThrow());
        return true;
    }

    public boolean placeLamp2x1(int column, int row, boolean vertical) {
        // vertical picks a footprint 1 wide and 2 tall; otherwise 2 wide and 1 tall.
        PanelGrid.Module module = vertical
                ? defaultAlertModule("lamp_2x1", column, row, 1, 2)
                : defaultAlertModule("lamp_2x1", column, row, 2, 1);
        return placeModule(module);
    }

    /** Places a module spanning several cells, anchored at the given cell. */
    public boolean placeSpanning(String type, int column, int row, int width, int height, FmsModuleData fms) {
        return placeSpanning(type, column, row, width, height, fms, Direction.NORTH);
    }

    public boolean placeSpanning(String type, int column, int row, int width, int height, FmsModuleData fms,
            Direction view) {
        if (type.equals("fms")) {
            // An FMS placed this way must be exactly 2 wide and 3 tall; any other size fails.
            return width == 2 && height == 3 && placeFms(column, row, 0, view, fms, true);
        }
        // Other types get default alert settings and anchored placement.
        return placeModule(defaultAlertModule(type, column, row, width, height, view), true);
    }

    /** Places an anchored module at the given rotation, sized by its rotated footprint. */
    public boolean placeRotated(String type, int column, int row, int rotation, FmsModuleData fms,
            Direction view) {
        if (type.equals("fms")) {
            return placeFms(column, row, rotation, view, fms, true);
        }
        // Width and height come from the rotated footprint, e.g. a size turned a quarter swaps its
        // width and height if ModuleRotation does so.
        ModuleRotation.Size size = ModuleRotation.footprint(type, rotation);
        return placeModule(new PanelGrid.Module(type, column, row, size.width(), size.height(),
                "test", 0.5D, "gpws", "gpws.any", 2, 100, view, rotation),
                true);
    }

    private boolean placeModule(PanelGrid.Module module) {
        return placeModule(module, false);
    }

    private boolean placeModule(PanelGrid.Module module, boolean anchored) {
        if (!(anchored ? grid.placeAnchored(module) : grid.place(module))) {
            return false;
        }
        // Clears an override left at the anchor cell by an earlier lamp there.
        lampTestIntensities.remove(cellKey(module.column(), module.row()));
        changed("placed", module);
        return true;
    }

    /** Last sample sent to one indicator and the game time it was sent. */
    private record SentAttitude(
            AttitudeIndicatorFeed.Sample sample,
            long gameTime) {
    }

    public Optional<AttitudeIndicatorData> attitudeIndicatorAt(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> candidate.type().equals("attitude_indicator"));
        if (module.isEmpty()) {
            return Optional.empty();
        }
        PanelGrid.Module found = module.orElseThrow();
        // Indicator settings are created and stored on first read, then returned as a copy.
        return Optional.of(attitudeModules
                .computeIfAbsent(cellKey(found.column(), found.row()), ignored -> new AttitudeIndicatorData())
                .copy());
    }

    public boolean setAttitudeAltitudeTape(int column, int row, boolean shown) {
        // The lambda reports whether it changed anything; false leaves the table untouched.
        return changeAttitudeModule(column, row, data -> {
            if (data.altitudeTape() == shown) {
                return false;
            }
            data.setAltitudeTape(shown);
            return true;
        });
    }

    public boolean setAttitudeSpeedTape(int column, int row, boolean shown) {
        return changeAttitudeModule(column, row, data -> {
            if (data.speedTape() == shown) {
                return false;
            }
            data.setSpeedTape(shown);
            return true;
        });
    }

    private boolean changeAttitudeModule(int column, int row,
            Predicate<AttitudeIndicatorData> change) {
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> candidate.type().equals("attitude_indicator"));
        if (module.isEmpty()) {
            return false;
        }
        PanelGrid.Module found = module.orElseThrow();
        AttitudeIndicatorData data = attitudeModules
                .computeIfAbsent(cellKey(found.column(), found.row()), ignored -> new AttitudeIndicatorData());
        // An unchanged setting still returns true, like the other setters' no-op cases.
        if (!change.test(data)) {
            return true;
        }
        setChanged();
        syncClient();
        // Forces the next sample to be sent regardless of the throttle.
        attitudeSent.remove(cellKey(found.column(), found.row()));
        return true;
    }

    /** Samples one attitude indicator on demand. */
    public AttitudeIndicatorFeed.Sample attitudeSample(
            int column, int row) {
        Optional<AttitudeIndicatorData> data = attitudeIndicatorAt(column, row);
        // Clients and cells without an indicator get the DISCONNECTED sample.
        if (data.isEmpty() || !(level instanceof ServerLevel serverLevel)) {
            return AttitudeIndicatorFeed.Sample.DISCONNECTED;
        }
        // The sample is taken from the group member chosen by connectedSource, which may be
        // another table.
        NetworkSource source = connectedSource(serverLevel, TablePanel.of(this));
        return AttitudeIndicatorSampler.sample(
                serverLevel, this, source.position(), source.topology(),
                data.get().altitudeTape(), data.get().speedTape(), serverLevel.getGameTime());
    }

    /** Samples every indicator every few ticks and sends samples that changed or went stale. */
    private void sampleAttitudeIndicators(ServerLevel serverLevel, long now) {
        List<PanelGrid.Module> indicators = grid.modules().stream()
                .filter(indicator -> indicator.type().equals("attitude_indicator"))
                .toList();
        // With no indicators the send history is cleared and nothing is sampled.
        if (indicators.isEmpty()) {
            attitudeSent.clear();
            return;
        }
        // Offsetting the tick by the packed block position spreads tables over the 2-tick cycle;
        // with an even packed position only even game times sample, and floorMod keeps the result
        // non-negative for negative positions.
        if (Math.floorMod(now + worldPosition.asLong(), ATTITUDE_SAMPLE_TICKS) != 0) {
            return;
        }
        // One network lookup serves every indicator on the table.
        NetworkSource source = connectedSource(serverLevel, TablePanel.of(this));
        for (PanelGrid.Module module : indicators) {
            int key = cellKey(module.column(), module.row());
            AttitudeIndicatorData settings = attitudeModules
                    .computeIfAbsent(key, ignored -> new AttitudeIndicatorData());
            AttitudeIndicatorFeed.Sample sample =
                    AttitudeIndicatorSampler.sample(
                            serverLevel, this, source.position(), source.topology(),
                            settings.altitudeTape(), settings.speedTape(), now);
            SentAttitude last = attitudeSent.get(key);
            // A sample is sent when none was sent before, when it differs from the last one, or
            // after 20 unchanged ticks; sent at 100, an unchanged sample goes out again at 120.
            boolean due = last == null || sample.differsFrom(last.sample())
                    || now - last.gameTime() >= ATTITUDE_HEARTBEAT_TICKS;
            if (!due) {
                continue;
            }
            attitudeSent.put(key, new SentAttitude(sample, now));
            // Only players tracking this chunk receive the payload.
            PacketDistributor.sendToPlayersTrackingChunk(
                    serverLevel, new ChunkPos(worldPosition),
                    AttitudeDisplayPayload.of(
                            worldPosition, module.column(), module.row(), sample));
        }
        // Forget indicators that are no longer installed.
        attitudeSent.keySet().removeIf(liveKey -> indicators.stream()
                .noneMatch(indicator -> cellKey(indicator.column(), indicator.row()) == liveKey));
    }

    public record FmsModuleAt(int column, int row, FmsModuleData data) {
    }

    public List<FmsModuleAt> fmsModules() {
        // Lists FMS modules in grid order with copies of their data; an FMS cell without data gets
        // an empty FmsModuleData stored by this read.
        return grid.modules().stream()
                .filter(module -> module.type().equals("fms"))
                .map(module -> new FmsModuleAt(
                        module.column(),
                        module.row(),
                        fmsModules.computeIfAbsent(cellKey(module.column(), module.row()), ignored -> new FmsModuleData()).copy()))
                .toList();
    }

    public Optional<FmsModuleAt> findFmsById(UUID id) {
        // A linear scan over fmsModules(); the first module with the id wins.
        return fmsModules().stream().filter(module -> module.data().id().equals(id)).findFirst();
    }

    public Optional<FmsModuleAt> fmsAt(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> candidate.type().equals("fms"));
        if (module.isEmpty()) {
            return Optional.empty();
        }
        PanelGrid.Module found = module.orElseThrow();
        FmsModuleData data = fmsModules
                .computeIfAbsent(cellKey(found.column(), found.row()), ignored -> new FmsModuleData());
        return Optional.of(new FmsModuleAt(found.column(), found.row(), data.copy()));
    }

    public boolean replaceFmsIdentity(int column, int row, UUID id) {
        // Looks up by the raw cell key without consulting the grid, so column and row must be the
        // module's anchor.
        FmsModuleData data = fmsModules.get(cellKey(column, row));
        if (data == null || id == null) {
            return false;
        }
        data.replaceIdentity(id);
        setChanged();
        syncClient();
        return true;
    }

    public boolean addFmsWaypoint(int column, int row, String name, double x, double y, double z) {
        FmsModuleData data = mutableFmsAt(column, row);
        if (data == null) {
            return false;
        }
        // The waypoint constructor's IllegalArgumentException becomes false; level is non-null
        // here because mutableFmsAt returns null without one.
        try {
            FmsWaypoint waypoint = new FmsWaypoint(UUID.randomUUID(), name,
                    level.dimension().location().toString(), x, y, z);
            if (!data.add(waypoint)) {
                return false;
            }
            fmsChanged(column, row, "created", waypoint);
            return true;
        } catch (IllegalArgumentException invalid) {
            return false;
        }
    }

    public boolean updateFmsWaypoint(int column, int row, UUID id, String name, double x, double y, double z) {
        FmsModuleData data = mutableFmsAt(column, row);
        if (data == null || id == null) {
            return false;
        }
        FmsWaypoint previous = data.find(id).orElse(null);
        if (previous == null) {
            return false;
        }
        try {
            // The waypoint keeps its original dimension; only name and coordinates change.
            FmsWaypoint updated = new FmsWaypoint(id, name, previous.dimension(), x, y, z);
            if (!data.update(updated)) {
                return false;
            }
            fmsChanged(column, row, "updated", updated);
            return true;
        } catch (IllegalArgumentException invalid) {
            return false;
        }
    }

    public boolean deleteFmsWaypoint(int column, int row, UUID id) {
        FmsModuleData data = mutableFmsAt(column, row);
        if (data == null || id == null) {
            return false;
        }
        // Looked up before deletion so the event can carry the deleted waypoint.
        FmsWaypoint deleted = data.find(id).orElse(null);
        if (!data.delete(id)) {
            return false;
        }
        fmsChanged(column, row, "deleted", deleted);
        return true;
    }

    public boolean selectFmsWaypoint(int column, int row, UUID id) {
        FmsModuleData data = mutableFmsAt(column, row);
        // A null id clears the selection, reported as cleared; the data decides whether the
        // request is accepted.
        if (data == null || !data.select(id)) {
            return false;
        }
        fmsChanged(column, row, id == null ? "cleared" : "selected",
                data.selectedWaypoint().orElse(null));
        return true;
    }

    public boolean setFmsRelativeBearing(int column, int row, boolean relative) {
        FmsModuleData data = mutableFmsAt(column, row);
        // False from the data means nothing is saved or synced.
        if (data == null || !data.setRelativeBearing(relative)) {
            return false;
        }
        setChanged();
        syncClient();
        return true;
    }

    /** The aircraft's nose direction as inferred by the server; may be null. */
    public Direction aircraftNose() {
        return aircraftNose;
    }

    void setAircraftNose(Direction nose) {
        // Only a real change syncs clients; null is an accepted value.
        if (aircraftNose == nose) {
            return;
        }
        aircraftNose = nose;
        syncClient();
    }

    /** Selected waypoint of the FMS anchored at the cell, or null. */
    public FmsWaypoint fmsTarget(int column, int row) {
        // Uses the raw cell key, so only the anchor cell of an FMS finds its data.
        FmsModuleData data = fmsModules.get(cellKey(column, row));
        return data == null ? null : data.selectedWaypoint().orElse(null);
    }

    private FmsModuleData mutableFmsAt(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row)
                .filter(candidate -> candidate.type().equals("fms"));
        // Returns null for non-FMS cells or without a level, which lets callers use the level
        // freely afterwards.
        if (module.isEmpty() || level == null) {
            return null;
        }
        PanelGrid.Module found = module.orElseThrow();
        return fmsModules.computeIfAbsent(cellKey(found.column(), found.row()), ignored -> new FmsModuleData());
    }

    private void fmsChanged(int column, int row, String action, FmsWaypoint waypoint) {
        // orElseThrow relies on callers having just resolved the cell through mutableFmsAt.
        PanelGrid.Module module = grid.at(column, row).orElseThrow();
        setChanged();
        // Signals are re-sampled with publish before the client sync, so signal events come with
        // the waypoint change.
        sampleFmsSignals(true);
        syncClient();
        // selected is true when the waypoint's id equals the module's selected id after the
        // change; a null waypoint gives false.
        boolean selected = waypoint != null
                && fmsAt(column, row).flatMap(found -> found.data().selectedWaypointId())
                        .filter(waypoint.id()::equals)
                        .isPresent();
        peripheral.events().fmsWaypointChanged(action, module, waypoint, selected);
    }

    /** Freshly sampled signals for an FMS module, or null if there is none. */
    public FmsSignalSnapshot fmsSignals(int column, int row) {
        FmsModuleData data = fmsAt(column, row).map(FmsModuleAt::data).orElse(null);
        // Sampled on demand and not stored in fmsSignals.
        return data == null ? null : FmsSignalLogic.sample(
                data,
                dimensionId(),
                FmsLocation.forBlockEntity(this),
                level == null ? 0L : level.getGameTime());
    }

    /** Each FMS module's waypoint signals, sampled fresh where no stored snapshot exists. */
    @Override
    public List<AvionicsDataChannel<?>> avionicsSignals() {
        List<AvionicsDataChannel<?>> channels = new ArrayList<>();
        for (FmsModuleAt module : fmsModules()) {
            // The snapshot from the last sampling pass is preferred; a module not yet sampled is
            // computed fresh.
            FmsSignalSnapshot snapshot = fmsSignals.get(module.data().id());
            if (snapshot == null) {
                snapshot = FmsSignalLogic.sample(
                        module.data(),
                        dimensionId(),
                        FmsLocation.forBlockEntity(this),
                        level == null ? 0L : level.getGameTime());
            }
            // Metadata coordinates are 1-based.
            Map<String, Object> metadata = Map.of(
                    "module_column", module.column() + 1,
                    "module_row", module.row() + 1);
            channels.add(new AvionicsDataChannel<>("waypoint_selected",
                    snapshot.waypointSelected(), metadata));
            channels.add(new AvionicsDataChannel<>("distance_to_waypoint",
                    snapshot.distanceToWaypoint(), metadata));
        }
        // Returns an unmodifiable copy of the list.
        return List.copyOf(channels);
    }

    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, ModularTableBlockEntity table) {
        // The interval is read on every call, so a configuration change takes effect on the next
        // tick.
        int interval = ModConfig.SENSOR_SCAN_INTERVAL_TICKS.get();
        long now = level.getGameTime();
        // The explicit sentinel check is needed because now minus Long.MIN_VALUE overflows to a
        // negative number and would never reach the interval.
        if (table.lastFmsSignalUpdate == Long.MIN_VALUE || now - table.lastFmsSignalUpdate >= interval) {
            table.lastFmsSignalUpdate = now;
            // FMS sampling and nose inference run only while the table holds an FMS; without one,
            // aircraftNose keeps its last value.
            if (table.grid.modules().stream().anyMatch(module -> module.type().equals("fms"))) {
                table.sampleFmsSignals(true);
                NetworkSource network = connectedSource(level, TablePanel.of(table));
                table.setAircraftNose(AttitudeIndicatorSampler
                        .nose(level, table, network.position(), network.topology(), now));
            }
        }
        table.sampleAttitudeIndicators(level, now);
        table.tickInputModules(now);
        // tickAlerts receives the interval, a GPWS sampler for the whole group and a callback that
        // plays a buzzer at its own volume.
        TablePanel panel = TablePanel.of(table);
        panel.tickAlerts(
                table,
                now,
                interval,
                () -> sampleGpwsAlerts(level, panel),
                (owner, module, severity) -> PanelAudio.play(level, owner, module, severity, module.buzzerVolume()));

        // A new TablePanel version means group footprints may have changed, so unsupported
        // spanning modules are checked once per version.
        int version = TablePanel.version(level);
        if (table.footprintVersion != version) {
            table.footprintVersion = version;
            table.dropUnsupportedModules(level);
        }

        // Light follows the brightest steady lamp intensity scaled to the configured ceiling; the
        // block is written only when its LIGHT value differs.
        int light = emittedLight(table.brightestLampIntensity(),
                ModConfig.LAMP_LIGHT_LEVEL.get());
        if (state.hasProperty(ModularTableBaseBlock.LIGHT)
                && state.getValue(ModularTableBaseBlock.LIGHT) != light) {
            level.setBlock(pos, state.setValue(ModularTableBaseBlock.LIGHT, light), Block.UPDATE_CLIENTS);
        }
    }

    /** The luminous table should dim as its brightest attached lamp dims, not become a boolean fixture. */
    public int brightestLampIntensity() {
        return grid.modules().stream()
                .filter(ModularTableBlockEntity::isLampModule)
                .mapToInt(this::lampSteadyIntensity)
                .max()
                .orElse(0);
    }

    public static int emittedLight(int intensity, int ceiling) {
        // Integer multiply, then float divide and round: intensity 7 with ceiling 10 gives 70 / 15
        // = 4.67, rounded to 5; intensity 15 yields the ceiling itself.
        return Math.round(intensity * ceiling / 15.0F);
    }

    record NetworkSource(BlockPos position, NetworkSnapshot topology) {
    }

    static NetworkSource connectedSource(ServerLevel serverLevel, TablePanel panel) {
        // Starts with the leader's snapshot; the loop stops as soon as a connected snapshot is
        // held.
        ModularTableBlockEntity leader = panel.leader();
        BlockPos source = leader.worldPosition;
        NetworkSnapshot topology = AvionicsNetworkManager.snapshot(serverLevel, source);
        // When the leader is not connected, the first connected member sources the group.
        for (ModularTableBlockEntity member : panel.members()) {
            if (topology.status() == NetworkStatus.CONNECTED) {
                break;
            }
            if (member == leader) {
                continue;
            }
            NetworkSnapshot candidate = AvionicsNetworkManager.snapshot(serverLevel, member.worldPosition);
            // The first connected member found replaces the leader as the source.
            if (candidate.status() == NetworkStatus.CONNECTED) {
                topology = candidate;
                source = member.worldPosition;
            }
        }
        // If no member is connected the leader's position and snapshot are returned.
        return new NetworkSource(source, topology);
    }

    private static void sampleGpwsAlerts(ServerLevel serverLevel, TablePanel panel) {
        List<ModularTableBlockEntity> members = panel.members();
        // A group without lamps or buzzers skips sampling, leaving every member's alert state as
        // it was.
        boolean relevant = members.stream().anyMatch(panelMember -> panelMember.grid.modules().stream()
                .anyMatch(module -> ModularTableBlockEntity.isLampModule(module)
                        || module.type().equals("buzzer")));
        if (!relevant) {
            return;
        }
        ModularTableBlockEntity leader = panel.leader();
        // Any connected member may source the group's alerts.
        NetworkSource network = connectedSource(serverLevel, panel);
        BlockPos source = network.position();
        NetworkSnapshot topology = network.topology();
        Map<String, Integer> updated = new HashMap<>();
        boolean foundGpws = false;
        if (topology.status() == NetworkStatus.CONNECTED) {
            for (AvionicsNetworkManager.ConnectedSignal signal
                    : AvionicsNetworkManager.connectedSignals(serverLevel, source)) {
                String channel = signal.channel().name();
                // Only gpws.* channels count; finding one marks GPWS available even when its
                // reading is not valid.
                if (!channel.startsWith("gpws.")) {
                    continue;
                }
                foundGpws = true;
                SensorReading<?> reading = signal.channel().reading();
                // Valid readings contribute their Integer value and any other type counts as 0;
                // merge keeps the highest when signals share a channel, so 1 and 3 give 3.
                if (reading.status() == ReadingStatus.VALID && !reading.value().isEmpty()) {
                    int severity = reading.value()
                            .filter(Integer.class::isInstance)
                            .map(Integer.class::cast)
                            .orElse(0);
                    updated.merge(channel, severity, Math::max);
                }
            }
        }
        // nowActive gathers the sounding buzzer alerts of every member.
        Map<String, Integer> nowActive = new HashMap<>();
        for (ModularTableBlockEntity member : members) {
            // Each member receives the same immutable severity map and network status.
            member.applyGpws(Map.copyOf(updated), topology.status(), foundGpws, nowActive);
        }
        // Mute lifts once all alerts clear or a new or worse alert appears.
        boolean newOrEscalated = PanelAlertLogic.hasNewOrEscalated(nowActive, leader.activeSoundAlerts);
        if (members.stream().anyMatch(ModularTableBlockEntity::muted)
                && (nowActive.isEmpty() || newOrEscalated)) {
            // The mute is lifted through the panel, covering every member.
            panel.setMuted(false);
        }
        // Stored on the leader for the next comparison.
        leader.activeSoundAlerts = Map.copyOf(nowActive);
    }

    private void applyGpws(Map<String, Integer> severities, NetworkStatus status, boolean foundGpws,
            Map<String, Integer> nowActive) {
        // The change test runs before the fields are overwritten; only a change syncs clients and
        // raises an event.
        boolean changed = !severities.equals(gpwsSeverities)
                || alertNetworkStatus != status
                || gpwsAvailable != foundGpws;
        gpwsSeverities = severities;
        alertNetworkStatus = status;
        gpwsAvailable = foundGpws;
        for (PanelGrid.Module module : grid.modules()) {
            // Only active buzzers on the gpws source contribute to nowActive.
            if (!module.outputSource().equals("gpws") || !module.type().equals("buzzer")
                    || !isModuleActive(module)) {
                continue;
            }
            // Keys combine packed position, cell and channel, as "<position>:1,0|<channel>", so
            // alerts from different buzzers and tables stay distinct.
            String moduleKey = worldPosition.asLong() + ":" + module.column() + "," + module.row() + "|";
            // A gpws.any buzzer expands into one entry per reported channel at or above its
            // minimum severity, skipping the gpws.any channel itself.
            if (module.alertChannel().equals("gpws.any")) {
                gpwsSeverities.forEach((channel, severity) -> {
                    if (!channel.equals("gpws.any") && severity >= module.minimumSeverity()) {
                        nowActive.put(moduleKey + channel, severity);
                    }
                });
            } else {
                nowActive.put(moduleKey + module.alertChannel(), moduleSeverity(module));
            }
        }
        if (changed) {
            syncClient();
            peripheral.events().alertOutputsChanged();
        }
    }

    /** Drops spanning modules the panel no longer supports; single-cell modules stay. */
    private void dropUnsupportedModules(ServerLevel serverLevel) {
        for (PanelGrid.Module module : grid.modules()) {
            // Only spanning modules are checked; the removed module's stack, with any FMS data,
            // drops at the table.
            if (PanelGrid.spans(module) && !TablePanel.supported(this, module)) {
                ItemStack stack = removeModuleStack(module.column(), module.row());
                if (!stack.isEmpty()) {
                    Block.popResource(serverLevel, worldPosition, stack);
                }
            }
        }
    }

    boolean testingPanel(long now) {
        return testPanelUntil > now;
    }

    void expirePanelTest(long now) {
        // The != 0 test makes this fire once, since the field is reset to 0 on expiry.
        if (now >= testPanelUntil && testPanelUntil != 0L) {
            testPanelUntil = 0L;
            syncClient();
            peripheral.events().panelStateChanged("test", false);
            peripheral.events().alertOutputsChanged();
        }
    }

    private void sampleFmsSignals(boolean publish) {
        // Only the server samples FMS signals.
        if (level == null || level.isClientSide) {
            return;
        }
        String dimension = dimensionId();
        Vec3 position = FmsLocation.forBlockEntity(this);
        long now = level.getGameTime();
        for (FmsModuleAt module : fmsModules()) {
            FmsSignalSnapshot updated = FmsSignalLogic.sample(module.data(), dimension, position, now);
            // put returns the previous snapshot, null for a new module; sameValues decides whether
            // an event fires.
            FmsSignalSnapshot previous = fmsSignals.put(module.data().id(), updated);
            if (publish && !FmsSignalLogic.sameValues(previous, updated)) {
                peripheral.events().fmsSignalChanged(module, previous, updated);
            }
        }
        if (publish) {
            // Pruning runs only when publishing, dropping snapshots of modules no longer
            // installed.
            Set<UUID> liveIds = fmsModules().stream()
                    .map(module -> module.data().id())
                    .collect(Collectors.toSet());
            fmsSignals.keySet().removeIf(id -> !liveIds.contains(id));
        }
    }

    private String dimensionId() {
        // Without a level the dimension id is the empty string.
        return level == null ? "" : level.dimension().location().toString();
    }

    private void syncClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public ItemStack moduleStack(PanelGrid.Module module) {
        // Non-FMS modules get a plain stack; an FMS stack carries its stored data when there is
        // any.
        if (!module.type().equals("fms")) {
            return ModularTableBaseBlock.itemStack(module);
        }
        ItemStack stack = new ItemStack(ModBlocks.FMS_MODULE.get());
        FmsModuleData data = fmsModules.get(cellKey(module.column(), module.row()));
        if (data != null) {
            FmsModuleItem.store(stack, data);
        }
        return stack;
    }

    public List<ItemStack> moduleStacks() {
        return grid.modules().stream().map(this::moduleStack).toList();
    }

    /** Builds the module's item stack before removing it. */
    public ItemStack removeModuleStack(int column, int row) {
        Optional<PanelGrid.Module> module = grid.at(column, row);
        if (module.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The stack is built before removal because removal discards the FMS data it reads.
        ItemStack stack = moduleStack(module.get());
        if (!removeModuleInternal(column, row)) {
            return ItemStack.EMPTY;
        }
        return stack;
    }

    public boolean removeModule(int column, int row) {
        return removeModuleInternal(column, row);
    }

    private boolean removeModuleInternal(int column, int row) {
        Optional<PanelGrid.Module> removed = grid.removeAt(column, row);
        removed.ifPresent(module -> {
            // removeAt accepts any covered cell; side data is then dropped under the removed
            // module's anchor.
            installationTokens.remove(cellKey(module.column(), module.row()));
            // Clear test overrides on every cell the module covered.
            for (int y = module.row(); y < Math.min(3, module.row() + module.height()); y++) {
                for (int x = module.column(); x < Math.min(3, module.column() + module.width()); x++) {
                    lampTestIntensities.remove(cellKey(x, y));
                }
            }
            if (module.type().equals("fms")) {
                FmsModuleData data = fmsModules.remove(cellKey(module.column(), module.row()));
                if (data != null) {
                    fmsSignals.remove(data.id());
                }
            }
            if (module.type().equals("attitude_indicator")) {
                attitudeModules.remove(cellKey(module.column(), module.row()));
                attitudeSent.remove(cellKey(module.column(), module.row()));
            }
            if (isLampModule(module)) {
                lampLinkData.remove(cellKey(module.column(), module.row()));
                lampLinkPowers.remove(cellKey(module.column(), module.row()));
                luaLampStates.remove(cellKey(module.column(), module.row()));
            }
            if (PanelInputData.isInputType(module.type())) {
                inputModules.remove(cellKey(module.column(), module.row()));
                buttonPressedUntil.remove(cellKey(module.column(), module.row()));
            }
            changed("removed", module);
        });
        return removed.isPresent();
    }

    private void changed(String action, PanelGrid.Module module) {
        // Every placement, removal and reconfiguration ends here: bridge rebuild, dirty mark,
        // client update, moduleChanged event, and alertOutputsChanged for lamps and buzzers.
        refreshLinkBridge();
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            peripheral.events().moduleChanged(action, module);
            if (isLampModule(module) || module.type().equals("buzzer")) {
                peripheral.events().alertOutputsChanged();
            }
        }
    }

    private Map<Integer, Integer> outputLevels() {
        // Maps each lamp's and buzzer's anchor key to its current severity, used to detect output
        // changes.
        Map<Integer, Integer> outputs = new HashMap<>();
        for (PanelGrid.Module module : grid.modules()) {
            if (!isLampModule(module) && !module.type().equals("buzzer")) {
                continue;
            }
            outputs.put(cellKey(module.column(), module.row()), moduleSeverity(module));
        }
        return outputs;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only module configuration, per-module data and test signals are written; alert state,
        // link powers, presses and test intensities are not.
        ListTag list = new ListTag();
        for (PanelGrid.Module module : grid.modules()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Type", module.type());
            entry.putInt("Column", module.column());
            entry.putInt("Row", module.row());
            entry.putInt("Width", module.width());
            entry.putInt("Height", module.height());
            entry.putString("Channel", module.channel());
            entry.putDouble("Threshold", module.threshold());
            entry.putString("OutputSource", module.outputSource());
            entry.putString("AlertChannel", module.alertChannel());
            entry.putInt("MinimumSeverity", module.minimumSeverity());
            entry.putInt("BuzzerVolume", module.buzzerVolume());
            // The view is stored by direction name and read back with Direction.byName.
            entry.putString("View", module.view().getName());
            entry.putInt("Rotation", module.rotation());
            if (module.type().equals("fms")) {
                FmsModuleData data = fmsModules.get(cellKey(module.column(), module.row()));
                if (data != null) {
                    entry.put("FmsData", data.save());
                }
            }
            if (module.type().equals("attitude_indicator")) {
                AttitudeIndicatorData data = attitudeModules.get(cellKey(module.column(), module.row()));
                if (data != null) {
                    entry.put("AttitudeData", data.save());
                }
            }
            if (isLampModule(module)) {
                LampLinkData link = lampLinkData.get(cellKey(module.column(), module.row()));
                if (link != null) {
                    entry.put("LampLinkData", link.save(registries));
                }
                LuaLampState lua = luaLampStates.get(cellKey(module.column(), module.row()));
                if (lua != null) {
                    entry.put("LuaLampData", lua.save());
                }
            }
            if (PanelInputData.isInputType(module.type())) {
                PanelInputData input = inputModules.get(cellKey(module.column(), module.row()));
                if (input != null) {
                    entry.put("InputData", input.save(registries));
                }
            }
            list.add(entry);
        }
        tag.put("Modules", list);
        CompoundTag signals = new CompoundTag();
        testSignals.forEach(signals::putDouble);
        tag.put("TestSignals", signals);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Rebuilds from scratch: the grid and side maps are cleared first, so the same path serves
        // saved data and client update tags.
        grid = new PanelGrid();
        installationTokens.clear();
        fmsModules.clear();
        attitudeModules.clear();
        lampLinkData.clear();
        lampLinkPowers.clear();
        luaLampStates.clear();
        inputModules.clear();
        buttonPressedUntil.clear();
        fmsSignals.clear();
        // AircraftNose is written only by getUpdateTag.
        aircraftNose = Direction.byName(tag.getString("AircraftNose"));
        ListTag list = tag.getList("Modules", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String type = entry.getString("Type");
            int width = entry.getInt("Width");
            int height = entry.getInt("Height");
            // Each type needs an allowed footprint: 1×1 for lamps, buzzers and inputs, 2×1 or 1×2
            // for lamp_2x1, 2×3, 2×2 or 3×2 for FMS and 2×2 for attitude indicators; anything else
            // is skipped.
            boolean validLamp = type.equals("lamp") && width == 1 && height == 1;
            boolean validLamp2x1 = type.equals("lamp_2x1") && (width == 2 && height == 1 || width == 1 && height == 2);
            boolean validBuzzer = type.equals("buzzer") && width == 1 && height == 1;
            boolean validFms = type.equals("fms")
                    && (width == 2 && (height == 3 || height == 2) || width == 3 && height == 2);
            boolean validAttitude = type.equals("attitude_indicator") && width == 2 && height == 2;
            boolean validInput = PanelInputData.isInputType(type) && width == 1 && height == 1;
            if (!validLamp && !validLamp2x1 && !validBuzzer && !validFms && !validAttitude && !validInput) {
                continue;
            }
            // Absent fields fall back to the same defaults new modules get.
            String channel = entry.contains("Channel", Tag.TAG_STRING)
                    ? entry.getString("Channel")
                    : "test";
            double threshold = entry.contains("Threshold", Tag.TAG_DOUBLE)
                    ? entry.getDouble("Threshold")
                    : 0.5D;
            String outputSource = entry.contains("OutputSource", Tag.TAG_STRING)
                    ? entry.getString("OutputSource")
                    : "test";
            String alertChannel = entry.contains("AlertChannel", Tag.TAG_STRING)
                    ? entry.getString("AlertChannel")
                    : "gpws.any";
            int minimumSeverity = entry.contains("MinimumSeverity", Tag.TAG_INT)
                    ? entry.getInt("MinimumSeverity")
                    : 2;
            int buzzerVolume = entry.contains("BuzzerVolume", Tag.TAG_INT)
                    ? entry.getInt("BuzzerVolume")
                    : 100;
            // Unknown or vertical views fall back to NORTH.
            Direction view = Direction.byName(entry.getString("View"));
            if (view == null || !view.getAxis().isHorizontal()) {
                view = Direction.NORTH;
            }
            // Rotation is reconciled against type and footprint: saved worlds cannot mismatch them.
            int rotation = entry.contains("Rotation", Tag.TAG_INT)
                    ? ModuleRotation.reconcile(type, width, height, entry.getInt("Rotation"))
                    : ModuleRotation.implied(type, width, height);
            // Entries failing validation are skipped: the source must be test or gpws, or for
            // non-buzzers also redstone_link or lua; severity 1 to 3, volume 0 to 100, channels
            // non-blank up to 64 characters.
            if (channel.isBlank() || channel.length() > 64 || !Double.isFinite(threshold)
                    || !(outputSource.equals("test") || outputSource.equals("gpws")
                            || !validBuzzer && (outputSource.equals("redstone_link")
                                    || outputSource.equals("lua")))
                    || alertChannel.isBlank() || alertChannel.length() > 64 || minimumSeverity < 1 || minimumSeverity > 3
                    || buzzerVolume < 0 || buzzerVolume > 100) {
                continue;
            }
            int column = entry.getInt("Column");
            int row = entry.getInt("Row");
            // placeAnchored skips the fit check; side data is attached only when the grid accepted
            // the module, under its saved anchor.
            boolean restored = grid.placeAnchored(new PanelGrid.Module(
                type, column, row, width, height, channel, threshold, outputSource, alertChannel, minimumSeverity, buzzerVolume,
                view, rotation));
            // An FMS always gets data, empty when none was saved; inputs get defaults too, while
            // other kinds get data only when their tag carries it.
            if (restored && validFms) {
                fmsModules.put(cellKey(column, row),
                        entry.contains("FmsData", Tag.TAG_COMPOUND)
                                ? FmsModuleData.load(entry.getCompound("FmsData"))
                                : new FmsModuleData());
            } else if (restored && validAttitude && entry.contains("AttitudeData", Tag.TAG_COMPOUND)) {
                attitudeModules.put(cellKey(column, row),
                        AttitudeIndicatorData.load(entry.getCompound("AttitudeData")));
            } else if (restored && (validLamp || validLamp2x1)) {
                if (entry.contains("LampLinkData", Tag.TAG_COMPOUND)) {
                    lampLinkData.put(cellKey(column, row),
                            LampLinkData.load(entry.getCompound("LampLinkData"), registries));
                }
                if (entry.contains("LuaLampData", Tag.TAG_COMPOUND)) {
                    luaLampStates.put(cellKey(column, row),
                            LuaLampState.load(entry.getCompound("LuaLampData")));
                }
            } else if (restored && validInput) {
                inputModules.put(cellKey(column, row),
                        entry.contains("InputData", Tag.TAG_COMPOUND)
                                ? PanelInputData.load(entry.getCompound("InputData"), registries)
                                : new PanelInputData());
            }
        }
        // 2×2 FMS modules are widened to 2×3 where the grid leaves room; their installed data is kept.
        for (PanelGrid.Module module : grid.modules()) {
            if (module.type().equals("fms") && module.width() == 2 && module.height() == 2) {
                grid.removeAt(module.column(), module.row());
                // Grows to 3 tall where the grid leaves room; an FMS at row 0 with nothing below
                // becomes 3 tall, one at row 1 stays 2 tall.
                int height = grid.canFit(module.column(), module.row(), 2, 3) ? 3 : 2;
                // Re-placed at the same anchor, so its fmsModules entry stays valid.
                grid.placeAnchored(new PanelGrid.Module(module.type(), module.column(), module.row(), 2, height,
                        module.channel(), module.threshold(), module.outputSource(), module.alertChannel(),
                        module.minimumSeverity(), module.buzzerVolume(), module.view(), module.rotation()));
            }
        }
        testSignals.clear();
        if (tag.contains("TestSignals", Tag.TAG_COMPOUND)) {
            CompoundTag signals = tag.getCompound("TestSignals");
            for (String channel : signals.getAllKeys()) {
                double value = signals.getDouble(channel);
                if (!channel.isBlank() && channel.length() <= 64 && Double.isFinite(value)) {
                    testSignals.put(channel, value);
                }
            }
        }
        lampTestIntensities.clear();
        // Present only in client update tags; each override must lie in the grid and on a cell
        // covered by a lamp.
        if (tag.contains("LampTestIntensities", Tag.TAG_LIST)) {
            ListTag overrides = tag.getList("LampTestIntensities", Tag.TAG_COMPOUND);
            for (int i = 0; i < overrides.size(); i++) {
                CompoundTag entry = overrides.getCompound(i);
                int column = entry.getInt("Column");
                int row = entry.getInt("Row");
                int intensity = entry.getInt("Level");
                if (column >= 0 && column < PanelGrid.SIZE && row >= 0 && row < PanelGrid.SIZE
                        && intensity >= 0 && intensity <= 15
                        && grid.at(column, row).filter(ModularTableBlockEntity::isLampModule).isPresent()) {
                    lampTestIntensities.put(cellKey(column, row), intensity);
                }
            }
        }
        // Alert state is restored only when the tag carries AlertSeverities, as update tags do; an
        // unknown status name falls back to DISCONNECTED.
        if (tag.contains("AlertSeverities", Tag.TAG_COMPOUND)) {
            CompoundTag alerts = tag.getCompound("AlertSeverities");
            Map<String, Integer> severities = new HashMap<>();
            for (String channel : alerts.getAllKeys()) {
                severities.put(channel, alerts.getInt(channel));
            }
            gpwsSeverities = Map.copyOf(severities);
            try {
                alertNetworkStatus = NetworkStatus.valueOf(tag.getString("AlertNetwork"));
            } catch (IllegalArgumentException ignored) {
                alertNetworkStatus = NetworkStatus.DISCONNECTED;
            }
            gpwsAvailable = tag.getBoolean("AlertAvailable");
            muted = tag.getBoolean("AlertMuted");
        }
        // Client only: the remaining ticks are added to the client's own game time to rebuild the
        // end time.
        if (level != null && level.isClientSide && tag.contains("PanelTestRemaining", Tag.TAG_LONG)) {
            testPanelUntil = level.getGameTime() + Math.max(0L, tag.getLong("PanelTestRemaining"));
        }
        // Powers outside 1 to 15 are skipped, consistent with 0 being stored as absence.
        if (tag.contains("LampLinkPowers", Tag.TAG_LIST)) {
            ListTag powers = tag.getList("LampLinkPowers", Tag.TAG_COMPOUND);
            for (int i = 0; i < powers.size(); i++) {
                CompoundTag entry = powers.getCompound(i);
                int column = entry.getInt("Column");
                int row = entry.getInt("Row");
                int power = entry.getInt("Power");
                if (column >= 0 && column < PanelGrid.SIZE && row >= 0 && row < PanelGrid.SIZE
                        && power >= 1 && power <= 15
                        && grid.at(column, row).filter(ModularTableBlockEntity::isLampModule).isPresent()) {
                    lampLinkPowers.put(cellKey(column, row), power);
                }
            }
        }
        // Client only, like the panel test: each press is rebuilt from its remaining ticks and
        // kept only on a button cell.
        if (level != null && level.isClientSide && tag.contains("ButtonPressRemaining", Tag.TAG_LIST)) {
            ListTag pressed = tag.getList("ButtonPressRemaining", Tag.TAG_COMPOUND);
            for (int i = 0; i < pressed.size(); i++) {
                CompoundTag entry = pressed.getCompound(i);
                int column = entry.getInt("Column");
                int row = entry.getInt("Row");
                long remaining = Math.max(0L, entry.getLong("Ticks"));
                if (column >= 0 && column < PanelGrid.SIZE && row >= 0 && row < PanelGrid.SIZE
                        && remaining > 0L
                        && grid.at(column, row).filter(m -> "button".equals(m.type())).isPresent()) {
                    buttonPressedUntil.put(cellKey(column, row), level.getGameTime() + remaining);
                }
            }
        }
        // The server rebuilds link subscriptions from the loaded configuration.
        if (level != null && !level.isClientSide) {
            refreshLinkBridge();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts from the saved form and appends transient state, which loadAdditional on the
        // client reads back.
        CompoundTag tag = saveWithoutMetadata(registries);
        if (aircraftNose != null) {
            tag.putString("AircraftNose", aircraftNose.getSerializedName());
        }
        ListTag overrides = new ListTag();
        lampTestIntensities.forEach((key, intensity) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Column", key % 3);
            entry.putInt("Row", key / 3);
            entry.putInt("Level", intensity);
            overrides.add(entry);
        });
        tag.put("LampTestIntensities", overrides);
        ListTag linkPowers = new ListTag();
        lampLinkPowers.forEach((key, power) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Column", key % 3);
            entry.putInt("Row", key / 3);
            entry.putInt("Power", power);
            linkPowers.add(entry);
        });
        tag.put("LampLinkPowers", linkPowers);
        // Pressed buttons travel as remaining ticks, which the client adds to its own game time.
        ListTag pressedButtons = new ListTag();
        long now = level == null ? 0L : level.getGameTime();
        buttonPressedUntil.forEach((key, until) -> {
            long remaining = until - now;
            if (remaining > 0L) {
                CompoundTag entry = new CompoundTag();
                entry.putInt("Column", key % 3);
                entry.putInt("Row", key / 3);
                entry.putLong("Ticks", remaining);
                pressedButtons.add(entry);
            }
        });
        tag.put("ButtonPressRemaining", pressedButtons);
        // Time already past is clamped to 0 remaining ticks.
        tag.putLong("PanelTestRemaining", level == null ? 0L : Math.max(0L, testPanelUntil - level.getGameTime()));
        CompoundTag alerts = new CompoundTag();
        gpwsSeverities.forEach(alerts::putInt);
        tag.put("AlertSeverities", alerts);
        tag.putString("AlertNetwork", alertNetworkStatus.name());
        tag.putBoolean("AlertAvailable", gpwsAvailable);
        tag.putBoolean("AlertMuted", muted);
        return tag;
    }

    @Override
    public void setBlockState(BlockState state) {
        // Only a change of FACING invalidates the table groups; other state changes leave them.
        boolean turned = getBlockState().getValue(ModularTableBaseBlock.FACING)
                != state.getValue(ModularTableBaseBlock.FACING);
        super.setBlockState(state);
        if (turned) {
            TablePanel.invalidate(level);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the transient state too.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The table joins group calculation, registers its FMS modules and samples signals without
        // publishing events or pruning.
        TablePanel.invalidate(level);
        FmsModuleIndex.register(this);
        sampleFmsSignals(false);
        refreshLinkBridge();
    }

    @Override
    public void onChunkUnloaded() {
        // Links are registered again when the table loads.
        linkBridge.unregisterAll(level);
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        // Removal drops link subscriptions, invalidates groups and leaves the FMS index before the
        // base cleanup.
        linkBridge.unregisterAll(level);
        TablePanel.invalidate(level);
        FmsModuleIndex.unregister(this);
        super.setRemoved();
    }

}

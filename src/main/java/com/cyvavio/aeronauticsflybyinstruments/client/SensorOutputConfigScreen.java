/*
 * Holds a working copy of a radar altimeter's or terrain scanner's output settings and rebuilds a
 * HUD panel from it: scan side and aperture steppers for scanners, then one section for each
 * channel that has a range. Each stepper, toggle, slot action, picker choice or drop edits the
 * copy, reselects the automatic mode and, if the aperture and every range are valid, sends the
 * whole state through the injected sender. Most edits return without sending when they would
 * change nothing. The selected channel and slot are shared by slot clicks, the frequency picker
 * and pick, which fills that slot and then moves the selection to its empty partner.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.avionics.ScannerSide;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.network.ApplySensorOutputConfigPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.SensorOutputScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;
import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputLogic;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanGeometry;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Output configuration screen of a radar altimeter or terrain scanner: scan side, aperture, signal range,
 * inversion and frequency link of each output channel.
 */
public final class SensorOutputConfigScreen extends HudScreen {
    /**
     * Prefix of every translation key this screen builds, such as GUI + "side." + side for the
     * side stepper value.
     */
    static final String GUI = "gui.aeronautics_fly_by_instruments.sensor_output.";
    private static final String BLOCK = "block.aeronautics_fly_by_instruments.";
    private static final int WIDTH = 220;
    /**
     * Opaque ARGB frame colours handed to the first and second frequency slot of each channel.
     */
    static final int FIRST_FREQUENCY_COLOR = 0xFF9E3434;
    static final int SECOND_FREQUENCY_COLOR = 0xFF344D9E;
    /**
     * Degrees added or removed by one click on an aperture arrow.
     */
    private static final int APERTURE_STEP = 5;

    private final BlockPos position;
    private final String kind;
    private final int maxRange;
    /**
     * Working settings that every edit mutates; apply sends it in full, never as a delta.
     */
    private final SensorOutputConfig config;
    private final Consumer<ApplySensorOutputConfigPayload> sender;
    /**
     * Backs inventory(); the payload constructor plugs in playerItems, while the package
     * constructor lets any list source be injected.
     */
    private final Supplier<List<ItemStack>> inventory;

    private int angle;
    /**
     * Empty for altimeters, which hides the scan controls and makes chooseSide a no-op; otherwise
     * a ScannerSide id, possibly the UNSET one.
     */
    private String side;
    /**
     * Null means no slot is selected, and selectedFirst is then ignored by selected and pick.
     */
    private SensorOutputConfig.Channel selectedChannel;
    private boolean selectedFirst;

    /**
     * The kind string picks the range limit: "altimeter" reads the radar altimeter maximum, and
     * every other kind reads the terrain scanner maximum; edits go to the server and the inventory
     * comes from the local player.
     */
    public SensorOutputConfigScreen(SensorOutputScreenPayload payload) {
        this(payload.position(), payload.kind(), payload.openingAngle(), payload.side(), payload.config(),
                (payload.kind().equals("altimeter")
                        ? ModConfig.RADAR_ALTIMETER_MAX_RANGE
                        : ModConfig.TERRAIN_SCANNER_MAX_RANGE).get(),
                packet -> PacketDistributor.sendToServer(packet), SensorOutputConfigScreen::playerItems);
    }

    SensorOutputConfigScreen(BlockPos position, String kind, int angle, String side, SensorOutputConfig config,
                             int maxRange, Consumer<ApplySensorOutputConfigPayload> sender,
                             Supplier<List<ItemStack>> inventory) {
        super(Component.translatable(GUI + "title"));
        this.position = position.immutable();
        this.kind = kind;
        this.angle = angle;
        // Normalises the side: altimeters always get "", and a scanner side that does not parse
        // becomes the UNSET id, so the warning banner shows instead of a broken label.
        this.side = kind.equals("altimeter")
                ? ""
                : ScannerSide.parse(side).orElse(ScannerSide.UNSET).id();
        this.config = config.copy();
        this.maxRange = maxRange;
        this.sender = sender;
        this.inventory = inventory;
    }

    /**
     * "altimeter" maps to radar_altimeter, "advanced" to terrain_scanner_advanced, and any other
     * kind to terrain_scanner.
     */
    static String blockKey(String kind) {
        return BLOCK + (kind.equals("altimeter")
                ? "radar_altimeter"
                : kind.equals("advanced") ? "terrain_scanner_advanced" : "terrain_scanner");
    }

    boolean advanced() {
        return kind.equals("advanced");
    }

    int angle() {
        return angle;
    }

    String side() {
        return side;
    }

    void chooseSide(ScannerSide chosen) {
        // Ignores altimeters (empty side), UNSET, which cannot be chosen deliberately, and
        // re-choosing the current side, so apply only runs on a real change.
        if (side.isEmpty() || chosen == ScannerSide.UNSET || chosen.id().equals(side)) {
            return;
        }

        side = chosen.id();
        apply();
    }

    SensorOutputConfig config() {
        return config.copy();
    }

    /**
     * Enum order decides the section order in build; a channel whose range is null gets no
     * section, and toggleInverted and stepRangeEndpoint ignore it.
     */
    List<SensorOutputConfig.Channel> channels() {
        List<SensorOutputConfig.Channel> result = new ArrayList<>();
        for (SensorOutputConfig.Channel channel : SensorOutputConfig.Channel.values()) {
            if (config.range(channel) != null) {
                result.add(channel);
            }
        }
        return result;
    }

    @Override
    protected HudPanel build() {
        UiPalette palette = HudPanel.palette();
        // The mode is recomputed before it is read, so the header's link/faces status matches the
        // current frequency slots.
        config.selectAutomaticMode();
        boolean link = config.mode() == SensorOutputConfig.Mode.LINK;
        HudPanel panel = new HudPanel(WIDTH).header(tr(blockKey(kind)),
                tr(GUI + "status." + (link ? "link" : "faces")));
        // Only scanners have a side, and only the advanced kind gets the aperture stepper.
        if (!side.isEmpty()) {
            if (side.equals(ScannerSide.UNSET.id())) {
                panel.accent(palette.warning())
                        .highlight(tr(GUI + "side_unset"), palette.warning());
            }

            panel.section(tr(GUI + "scan"));
            panel.stepper(tr(GUI + "side"), tr(GUI + "side." + side),
                    () -> stepSide(-1), () -> stepSide(1));
            panel.tooltip(tr(GUI + "side_tooltip"));
            if (advanced()) {
                panel.stepper(tr(GUI + "aperture"), angle + "°",
                        () -> stepAngle(-APERTURE_STEP), () -> stepAngle(APERTURE_STEP));
                panel.tooltip(tr(GUI + "angle_tooltip"));
            }
        }

        for (SensorOutputConfig.Channel channel : channels()) {
            panel.section(channelLabel(channel));
            // LEFT and RIGHT at a narrow aperture show a warning row naming the minimum angle and
            // skip their controls.
            if (!channelActive(channel)) {
                panel.row(tr(GUI + "output"),
                        tr(GUI + "side_off", SensorOutputLogic.SIDE_SECTORS_MIN_ANGLE), palette.warning(), null);
                continue;
            }

            boolean altitude = channel == SensorOutputConfig.Channel.ALTITUDE;
            String rangeTooltip = tr(GUI + (altitude ? "range_tooltip" : "terrain_range_tooltip")) + "\n"
                    + tr(GUI + (altitude ? "range_output_tooltip" : "terrain_output_tooltip")) + "\n"
                    + tr(GUI + "step_tooltip");
            SensorOutputConfig.Range range = config.range(channel);
            boolean inverted = config.inverted(channel);
            // Both arrows toggle the same flag, so either direction flips the inversion.
            panel.stepper(tr(GUI + "inverted_signal"),
                    tr(GUI + "inverted_signal." + (inverted ? "true" : "false")),
                    () -> toggleInverted(channel), () -> toggleInverted(channel));
            panel.tooltip(tr(GUI + "inverted_signal_tooltip"));
            // The "signal zero" row shows whichever range endpoint yields signal 0 and the "signal
            // fifteen" row the other one, so the labels follow inversion.
            boolean signalZeroAtMin = signalZeroAtMin(channel, inverted);
            panel.stepper(tr(GUI + "signal_zero"),
                    endpointValue(channel, signalZeroAtMin, range),
                    () -> stepSignalRange(channel, false, -step()),
                    () -> stepSignalRange(channel, false, step()));
            panel.tooltip(rangeTooltip);
            panel.stepper(tr(GUI + "signal_fifteen"),
                    endpointValue(channel, !signalZeroAtMin, range),
                    () -> stepSignalRange(channel, true, -step()),
                    () -> stepSignalRange(channel, true, step()));
            panel.tooltip(rangeTooltip);

            SensorOutputConfig.FrequencyPair pair = config.frequencies(channel);
            String slotTooltip = tr(GUI + "slot_tooltip");
            // A slot's first action opens the frequency picker for that slot; its second clears
            // it.
            panel.items(tr(GUI + "link"), List.of(
                    new HudPanel.Slot(pair.first(), FIRST_FREQUENCY_COLOR, false,
                            () -> openPicker(channel, true),
                            () -> clearSlot(channel, true), slotTooltip),
                    new HudPanel.Slot(pair.second(), SECOND_FREQUENCY_COLOR, false,
                            () -> openPicker(channel, false),
                            () -> clearSlot(channel, false), slotTooltip)
            ), tr(linkStatusKey(channel)), linkStatusColor(channel));
            panel.tooltip(tr(GUI + (advanced() ? "advanced_frequency_tooltip" : "frequency_tooltip")));
        }

        return panel;
    }

    /**
     * The selection is stored before the picker opens, so a later pick fills this exact slot; the
     * picker gets this screen as its parent.
     */
    void openPicker(SensorOutputConfig.Channel channel, boolean first) {
        selectedChannel = channel;
        selectedFirst = first;
        if (minecraft != null) {
            minecraft.setScreen(new FrequencyPickerScreen(this, channel));
        }
    }

    /**
     * Cycles FRONT, REAR, LEFT, RIGHT with wraparound: RIGHT (index 3) plus 1 gives floorMod(4, 4)
     * = 0, FRONT. From UNSET (index -1) a forward step lands on FRONT and a backward step on
     * RIGHT.
     */
    void stepSide(int delta) {
        List<ScannerSide> sides = List.of(
                ScannerSide.FRONT, ScannerSide.REAR,
                ScannerSide.LEFT, ScannerSide.RIGHT);
        int current = sides.indexOf(ScannerSide.parse(side).orElse(ScannerSide.UNSET));
        int next = current < 0
                ? (delta > 0 ? 0 : sides.size() - 1)
                : Math.floorMod(current + delta, sides.size());
        chooseSide(sides.get(next));
    }

    String channelLabel(SensorOutputConfig.Channel channel) {
        // Non-advanced scanners use the "_only" variant of each channel label.
        return tr(GUI + "channel." + channel.name().toLowerCase(Locale.ROOT)
                + (advanced() ? "" : "_only"));
    }

    private static int step() {
        // Holding Shift moves a range endpoint 10 m per click instead of 1 m.
        return hasShiftDown() ? 10 : 1;
    }

    boolean channelActive(SensorOutputConfig.Channel channel) {
        boolean side = channel == SensorOutputConfig.Channel.LEFT
                || channel == SensorOutputConfig.Channel.RIGHT;
        // Only LEFT and RIGHT depend on the aperture and need an angle strictly above
        // SIDE_SECTORS_MIN_ANGLE; every other channel is always active.
        return !side || angle > SensorOutputLogic.SIDE_SECTORS_MIN_ANGLE;
    }

    void stepAngle(int delta) {
        int updated = Math.clamp(angle + delta, TerrainScanGeometry.MIN_APERTURE_DEGREES, TerrainScanGeometry.MAX_APERTURE_DEGREES);
        // The clamped value can equal the current one, as with a +5 step at the maximum aperture,
        // in which case nothing is sent.
        if (!advanced() || updated == angle) {
            return;
        }

        angle = updated;
        // A selection on a channel that has just become inactive is dropped, so it cannot steer a
        // later pick.
        if (selectedChannel != null && !channelActive(selectedChannel)) {
            selectedChannel = null;
        }
        apply();
    }

    void toggleInverted(SensorOutputConfig.Channel channel) {
        if (config.range(channel) == null) {
            return;
        }

        config.setInverted(channel, !config.inverted(channel));
        apply();
    }

    private static boolean signalZeroAtMin(SensorOutputConfig.Channel channel, boolean inverted) {
        // Altitude puts signal 0 at the low end and terrain at the far end; inversion swaps this.
        // For example, ALTITUDE inverted gives true != true = false, so signal 0 sits at the high
        // endpoint.
        return (channel == SensorOutputConfig.Channel.ALTITUDE) != inverted;
    }

    private String endpointValue(SensorOutputConfig.Channel channel, boolean atMin, SensorOutputConfig.Range range) {
        boolean altitude = channel == SensorOutputConfig.Channel.ALTITUDE;
        // Altitude endpoints are labelled low/high and terrain endpoints near/far, followed by the
        // distance in metres.
        String endpoint = altitude ? (atMin ? "low" : "high") : (atMin ? "near" : "far");
        int distance = atMin ? range.min() : range.max();
        return tr(GUI + endpoint) + " · " + distance + " m";
    }

    void stepSignalRange(SensorOutputConfig.Channel channel, boolean signalFifteen, int delta) {
        boolean signalZeroAtMin = signalZeroAtMin(channel, config.inverted(channel));
        // Maps a signal end onto a range endpoint: for a terrain channel that is not inverted,
        // signalZeroAtMin is false, so signalFifteen = true gives adjustMin = true and moves the
        // near endpoint.
        boolean adjustMin = signalFifteen ? !signalZeroAtMin : signalZeroAtMin;
        stepRangeEndpoint(channel, adjustMin, delta);
    }

    void stepRange(SensorOutputConfig.Channel channel, boolean far, int delta) {
        // Moves the endpoint by distance rather than by signal: far moves max, otherwise min.
        stepRangeEndpoint(channel, !far, delta);
    }

    private void stepRangeEndpoint(SensorOutputConfig.Channel channel, boolean adjustMin, int delta) {
        SensorOutputConfig.Range range = config.range(channel);
        if (range == null) {
            return;
        }

        // The clamps keep 0 <= min < max <= maxRange. With a range of 10..11, min + 1 clamps to
        // 10, the range is unchanged and nothing is sent; max can never drop below min + 1.
        SensorOutputConfig.Range updated = adjustMin
                ? new SensorOutputConfig.Range(
                        Math.clamp(range.min() + delta, 0, range.max() - 1),
                        range.max())
                : new SensorOutputConfig.Range(range.min(),
                        Math.clamp(range.max() + delta, range.min() + 1, maxRange));
        // An unchanged range, or one that Range.valid rejects for this maxRange, is dropped
        // without touching config.
        if (updated.equals(range) || !updated.valid(maxRange)) {
            return;
        }

        config.setRange(channel, updated);
        apply();
    }

    boolean selected(SensorOutputConfig.Channel channel, boolean first) {
        return channel == selectedChannel && first == selectedFirst;
    }

    /**
     * Clicking the selected slot again deselects it; any other slot becomes the selection.
     */
    void selectSlot(SensorOutputConfig.Channel channel, boolean first) {
        if (selected(channel, first)) {
            selectedChannel = null;
        } else {
            selectedChannel = channel;
            selectedFirst = first;
        }
    }

    void clearSlot(SensorOutputConfig.Channel channel, boolean first) {
        SensorOutputConfig.FrequencyPair pair = config.frequencies(channel);
        // Clearing an already empty slot is a no-op and sends nothing; otherwise only that slot is
        // emptied and its partner is kept.
        if ((first ? pair.first() : pair.second()).isEmpty()) {
            return;
        }

        config.setFrequencies(channel, new SensorOutputConfig.FrequencyPair(
                first ? ItemStack.EMPTY : pair.first(),
                first ? pair.second() : ItemStack.EMPTY));
        apply();
    }

    void pick(SensorOutputConfig.Channel channel, ItemStack stack) {
        if (stack.isEmpty() || !channelActive(channel)) {
            return;
        }

        SensorOutputConfig.FrequencyPair pair = config.frequencies(channel);
        if (pair == null) {
            return;
        }

        // Target slot: the selected slot when it belongs to this channel, else the first empty
        // slot (first, then second); with both full and none selected, the item is ignored.
        boolean first;
        if (selectedChannel == channel) {
            first = selectedFirst;
        } else if (pair.first().isEmpty()) {
            first = true;
        } else if (pair.second().isEmpty()) {
            first = false;
        } else {
            return;
        }

        config.setFrequencies(channel, new SensorOutputConfig.FrequencyPair(
                first ? stack : pair.first(),
                first ? pair.second() : stack));
        // The follow-up selection is decided from the pair stored in config after the write.
        SensorOutputConfig.FrequencyPair updated = config.frequencies(channel);
        // Move the selection to the other slot while it is still empty
        if ((first ? updated.second() : updated.first()).isEmpty()) {
            selectedChannel = channel;
            selectedFirst = !first;
        } else {
            selectedChannel = null;
        }
        apply();
    }

    void dropFrequency(SensorOutputConfig.Channel channel, boolean first, ItemStack stack) {
        if (!channelActive(channel) || config.frequencies(channel) == null) {
            return;
        }

        // Forcing the selection to the drop target lets pick overwrite that slot even when both
        // slots are full.
        selectedChannel = channel;
        selectedFirst = first;
        pick(channel, stack);
    }

    String linkStatusKey(SensorOutputConfig.Channel channel) {
        SensorOutputConfig.FrequencyPair pair = config.frequencies(channel);
        // An enabled pair reads as "link". With both slots empty, the channel reads "off" if
        // another channel links and "faces" if none does. One filled slot reads "incomplete".
        if (pair.enabled()) {
            return GUI + "status.link";
        }

        if (pair.first().isEmpty() && pair.second().isEmpty()) {
            boolean linkMode = channels().stream()
                    .anyMatch(other -> other != channel && config.frequencies(other).enabled());
            return GUI + (linkMode ? "status.off" : "status.faces");
        }

        return GUI + "status.incomplete";
    }

    private int linkStatusColor(SensorOutputConfig.Channel channel) {
        UiPalette palette = HudPanel.palette();
        String key = linkStatusKey(channel);
        // Link shows the success colour and faces the muted colour; off and incomplete both show
        // the warning colour.
        if (key.endsWith("status.link")) {
            return palette.success();
        }
        if (key.endsWith("status.faces")) {
            return palette.mutedText();
        }
        return palette.warning();
    }

    private void apply() {
        // Edits stay in the local copy even when validation fails here; only sending is skipped,
        // until a later edit makes the state valid.
        config.selectAutomaticMode();
        boolean validAngle = !advanced()
                || angle >= TerrainScanGeometry.MIN_APERTURE_DEGREES && angle <= TerrainScanGeometry.MAX_APERTURE_DEGREES;
        // For non-advanced kinds the angle is not checked; every range present must pass
        // valid(maxRange).
        if (!validAngle || !config.ranges().values().stream().allMatch(range -> range.valid(maxRange))) {
            return;
        }

        sender.accept(new ApplySensorOutputConfigPayload(position, kind, angle, side, config));
    }

    List<ItemStack> inventory() {
        return inventory.get();
    }

    private static List<ItemStack> playerItems() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player there is nothing to offer, so the list is empty; otherwise it is an
        // unmodifiable snapshot of the main inventory list.
        return player == null ? List.of() : List.copyOf(player.getInventory().items);
    }
}

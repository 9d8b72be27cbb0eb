/*
 * Builds the client-side panel for an avionics computer block from the latest server snapshot and
 * sends the player's actions back as control packets. The screen holds one payload at a time:
 * accept swaps it for a newer one, and build reads only that current copy, so rows, colours and
 * the headline always reflect the last snapshot received. While the screen is open, tick asks the
 * server for a fresh snapshot every REFRESH_TICKS ticks. Each outgoing packet carries the block
 * position from the current payload plus an action string and an optional value.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerControlPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AvionicsComputerScreenPayload;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AvionicsComputerScreen extends HudScreen {
    private static final String KEY = "gui.aeronautics_fly_by_instruments.avionics_computer.";
    private static final int WIDTH = 236, REFRESH_TICKS = 10;

    /**
     * Where control packets go; the public constructor sends them to the server, and the
     * package-private one lets another consumer be supplied instead.
     */
    private final Consumer<AvionicsComputerControlPayload> sender;
    private AvionicsComputerScreenPayload payload;
    private int ticks;

    /**
     * Opens the screen on the given snapshot and sends every control packet to the server.
     */
    public AvionicsComputerScreen(AvionicsComputerScreenPayload payload) {
        this(payload, packet -> PacketDistributor.sendToServer(packet));
    }

    AvionicsComputerScreen(AvionicsComputerScreenPayload payload, Consumer<AvionicsComputerControlPayload> sender) {
        super(Component.translatable(KEY + "title"));
        this.payload = payload;
        this.sender = sender;
    }

    public BlockPos position() { return payload.position(); }

    /**
     * Swaps in a newer snapshot for the same block; nothing here checks the position, so callers
     * must route only matching payloads here.
     */
    public void accept(AvionicsComputerScreenPayload updated) {
        payload = updated;
    }

    @Override
    public void tick() {
        // The counter starts at 0, so the first refresh request goes out on the tenth tick, then
        // on every tenth tick after that.
        if (++ticks % REFRESH_TICKS == 0) send("refresh", "");
    }

    void send(String action, String value) {
        sender.accept(new AvionicsComputerControlPayload(payload.position(), action, value));
    }

    @Override
    protected HudPanel build() {
        var panel = new HudPanel(WIDTH).accent(stateColor(payload.state()))
                .header(tr(KEY + "title"), tr(KEY + "sensitivity_meta", tr(KEY + "sensitivity." + payload.sensitivity())))
                .highlight(headline(), stateColor(payload.state()));

        panel.section(tr(KEY + "sensors"));
        // An empty sensor list still gets its section header plus a note, so the panel never shows
        // a bare heading.
        if (payload.sensors().isEmpty()) panel.note(tr(KEY + "no_sensors"));
        for (var sensor : payload.sensors()) {
            panel.row(sensorLabel(sensor), sensorValue(sensor), sensorColor(sensor), null);
            // Added straight after the row it belongs to, so the tooltip follows the no_side
            // sensor line it explains.
            if (sensor.issue().equals("no_side")) panel.tooltip(tr(KEY + "no_side_tooltip"));
        }

        panel.section(tr(KEY + "functions"));
        for (var function : payload.functions()) {
            // The sensor-failure line only reports status and cannot be inhibited, so its row gets
            // no click action; every other function sends "inhibit" with its own id.
            boolean inop = function.id().equals("sensor_fail");
            panel.row(tr(KEY + "function." + function.id()), functionValue(function), functionColor(function),
                    inop ? null : () -> send("inhibit", function.id()));
        }

        // Labels and actions are matched by index: the first label runs the sensitivity action and
        // the second runs the test action.
        panel.buttons(List.of(tr(KEY + "sensitivity_button"), tr(KEY + "test")),
                List.of(() -> send("sensitivity", ""), () -> send("test", "")));
        return panel;
    }

    /**
     * Works out the headline from the state, checking in order: caution or warning names the
     * alerting function in upper case; inop with a network that is not connected names the network
     * status; normal on the ground adds an on-ground note; anything else shows only the state.
     */
    private String headline() {
        String state = payload.state();
        if (state.equals("caution") || state.equals("warning"))
            return tr(KEY + "state." + state) + " · "
                    + tr(KEY + "function." + payload.alert()).toUpperCase(Locale.ROOT);
        if (state.equals("inop") && !payload.network().equals("connected"))
            return tr(KEY + "state.inop") + " · " + tr(KEY + "network." + payload.network());
        if (state.equals("normal") && payload.phase().equals("ground"))
            return tr(KEY + "state.normal") + " · " + tr(KEY + "on_ground");
        return tr(KEY + "state." + state);
    }

    /**
     * Maps a state to a palette colour: caution and inop use the warning colour, warning and test
     * use the error colour, and any other state, including unknown ones, uses the success colour.
     */
    static int stateColor(String state) {
        var palette = HudPanel.palette();
        return switch (state) {
            case "caution", "inop" -> palette.warning();
            case "warning", "test" -> palette.error();
            default -> palette.success();
        };
    }

    private String sensorLabel(AvionicsComputerScreenPayload.SensorLine sensor) {
        return tr(KEY + "role." + sensor.type() + "." + sensor.role());
    }

    /**
     * The checks go in order, so a bad status hides any issue, and an issue hides the reading; a
     * NaN reading means nothing was detected. For example, 12.345 is shown as "12.3 m", and
     * Locale.ROOT keeps the decimal point a dot.
     */
    private String sensorValue(AvionicsComputerScreenPayload.SensorLine sensor) {
        if (!sensor.status().equals("ok")) return tr(KEY + "sensor_status." + sensor.status());
        if (!sensor.issue().isEmpty()) return tr(KEY + "issue." + sensor.issue());
        if (Double.isNaN(sensor.value())) return tr(KEY + "clear");
        return String.format(Locale.ROOT, "%.1f m", sensor.value());
    }

    /**
     * A non-ok status is shown as an error, any issue as a warning, and a clean reading in plain
     * text.
     */
    private static int sensorColor(AvionicsComputerScreenPayload.SensorLine sensor) {
        var palette = HudPanel.palette();
        if (!sensor.status().equals("ok")) return palette.error();
        return sensor.issue().isEmpty() ? palette.text() : palette.warning();
    }

    private String functionValue(AvionicsComputerScreenPayload.FunctionLine function) {
        return switch (function.state()) {
            case "active" -> function.id().equals("sensor_fail") ? tr(KEY + "inop")
                    : tr(KEY + "severity." + function.severity());
            case "inhibited" -> tr(KEY + "inhibited");
            // An unavailable function with no reason shows plain inop. The reasons no_clearance,
            // partial_coverage and settling are labelled as missing data, and any other reason as
            // inop; for example, "settling" is shown as the no-data label, a colon, then the
            // settling reason text.
            case "unavailable" -> function.reason().isEmpty() ? tr(KEY + "inop")
                    : tr(KEY + (List.of("no_clearance", "partial_coverage", "settling").contains(function.reason())
                            ? "no_data" : "inop")) + ": " + tr(KEY + "reason." + function.reason());
            // Any other state counts as standing by: the sensor-failure line reads ok and every
            // other function reads armed.
            default -> function.id().equals("sensor_fail") ? tr(KEY + "ok") : tr(KEY + "armed");
        };
    }

    private static int functionColor(AvionicsComputerScreenPayload.FunctionLine function) {
        var palette = HudPanel.palette();
        return switch (function.state()) {
            // Only an active function with warning severity uses the error colour; an active
            // function with any other severity uses the warning colour.
            case "active" -> function.severity().equals("warning") ? palette.error() : palette.warning();
            case "unavailable" -> palette.warning();
            case "inhibited" -> palette.mutedText();
            default -> palette.success();
        };
    }
}

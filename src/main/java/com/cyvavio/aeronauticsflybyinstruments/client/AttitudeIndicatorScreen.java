/*
 * Shows the attitude indicator's readout and its two tape switches, built from the latest server
 * payload. The sender carries every button click and a periodic refresh back as action payloads.
 * Each action copies the block position, column, row and interaction token from the payload
 * currently held. Replies replace the payload through accept, and build reads only that stored
 * payload. isFor is the separate check of whether a reply belongs to this screen.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorScreenPayload;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Attitude indicator's configuration and readout screen. Every button sends its own
 * action id to the server; the screen re-requests a fresh payload every 10 ticks to
 * show live values.
 */
public final class AttitudeIndicatorScreen extends HudScreen {
    /**
     * Every translation key is this prefix plus a suffix, e.g. KEY + "status." + status for the
     * header's status text.
     */
    static final String KEY = "gui.aeronautics_fly_by_instruments.attitude_indicator.";

    private static final int WIDTH = 220;
    /**
     * Refresh interval in client ticks, checked in tick().
     */
    private static final int REFRESH_TICKS = 10;

    /**
     * Where action payloads go; the public constructor routes them to the server, the package
     * constructor lets any other consumer receive them.
     */
    private final Consumer<AttitudeIndicatorActionPayload> sender;
    /**
     * Replaced wholesale by accept; its position, column, row and token decide which target every
     * later action addresses.
     */
    private AttitudeIndicatorScreenPayload payload;
    private int ticks;

    public AttitudeIndicatorScreen(AttitudeIndicatorScreenPayload payload) {
        this(payload, p -> PacketDistributor.sendToServer(p));
    }

    /** Constructor with an injectable sender for the action payloads. */
    AttitudeIndicatorScreen(
            AttitudeIndicatorScreenPayload payload,
            Consumer<AttitudeIndicatorActionPayload> sender) {
        super(Component.translatable(KEY + "title"));
        this.payload = payload;
        this.sender = sender;
    }

    /** A payload reply may only update the screen it was requested for. */
    boolean isFor(AttitudeIndicatorScreenPayload other) {
        // Identity is position plus column plus row only; token, status and readings are ignored,
        // so a refreshed reply with new values still matches.
        return payload.position().equals(other.position())
                && payload.column() == other.column()
                && payload.row() == other.row();
    }

    void accept(AttitudeIndicatorScreenPayload updated) {
        // No identity check is made here; isFor is the separate test.
        payload = updated;
    }

    @Override
    public void tick() {
        // Pre-increment makes the first refresh go out on tick 10, then 20, 30 and so on, not on
        // the first tick.
        if (++ticks % REFRESH_TICKS == 0) {
            // Refresh passes false as its value.
            send("refresh", false);
        }
    }

    void send(String action, boolean value) {
        sender.accept(new AttitudeIndicatorActionPayload(payload.position(), payload.column(),
                payload.row(), payload.interactionToken(), action, value));
    }

    void toggleAltitudeTape() {
        // Sends the negated current value as the wanted state; the local payload is not changed,
        // so the switch shows the old state until a new payload arrives.
        send("altitude_tape", !payload.altitudeTape());
    }

    void toggleSpeedTape() {
        send("speed_tape", !payload.speedTape());
    }

    @Override
    protected HudPanel build() {
        UiPalette p = HudPanel.palette();
        String status = payload.status();
        // "ok" maps to success, "degraded" to warning, and any other status, including "no_data",
        // to error.
        int accent = status.equals("ok") ? p.success()
                : (status.equals("degraded") ? p.warning() : p.error());
        HudPanel panel = new HudPanel(WIDTH).accent(accent)
                .header(tr(KEY + "title"), tr(KEY + "status." + status));

        panel.section(tr(KEY + "attitude"), tr(KEY + "info_attitude"));
        // With no data the pitch and roll rows are left out and only the note is shown.
        if (status.equals("no_data")) {
            panel.note(tr(KEY + "no_data_note"));
        } else {
            panel.row(tr(KEY + "pitch"), degrees(payload.pitch()));
            panel.row(tr(KEY + "roll"), degrees(payload.roll()));
            if (status.equals("degraded")) {
                panel.note(tr(KEY + "degraded_note"));
            }
        }

        panel.section(tr(KEY + "sources"), tr(KEY + "info_sources"));
        // The attitude link is always treated as required, so a "none" link here is coloured as an
        // error.
        panel.row(tr(KEY + "unit"), tr(KEY + "link." + payload.attitude()),
                linkColor(payload.attitude(), true), null);
        // A non-ok link shows its link status; an ok link with NaN height shows the no-ground
        // text; otherwise the height gets one decimal, e.g. 12.345 becomes "12.3".
        String altimeter = !payload.altimeter().equals("ok")
                ? tr(KEY + "link." + payload.altimeter())
                : (Double.isNaN(payload.agl())
                        ? tr(KEY + "no_ground")
                        : tr(KEY + "blocks", String.format(Locale.ROOT, "%.1f", payload.agl())));
        panel.row(tr(KEY + "altimeter"), altimeter,
                linkColor(payload.altimeter(), payload.altitudeTape()), null);
        // Speed is shown only when the velocity link is "ok", formatted to one decimal like the
        // height.
        String velocity = payload.velocity().equals("ok")
                ? tr(KEY + "speed_value", String.format(Locale.ROOT, "%.1f", payload.speed()))
                : tr(KEY + "link." + payload.velocity());
        panel.row(tr(KEY + "velocity"), velocity,
                linkColor(payload.velocity(), payload.speedTape()), null);

        panel.section(tr(KEY + "tapes"), tr(KEY + "info_tapes"));
        boolean altTape = payload.altitudeTape();
        // Each choice shows the current tape state and calls a toggle method that sends the
        // negated value.
        panel.choice(tr(KEY + "altitude_tape"),
                tr(altTape ? KEY + "on" : KEY + "off"), altTape, true,
                this::toggleAltitudeTape)
             .tooltip(tr(KEY + "altitude_tape_note"));
        boolean speedTape = payload.speedTape();
        panel.choice(tr(KEY + "speed_tape"),
                tr(speedTape ? KEY + "on" : KEY + "off"), speedTape, true,
                this::toggleSpeedTape)
             .tooltip(tr(KEY + "speed_tape_note"));
        return panel;
    }

    /** A source that does NOT back an enabled tape is context (muted), not an error. */
    private static int linkColor(String link, boolean required) {
        UiPalette p = HudPanel.palette();
        return switch (link) {
            case "ok" -> p.success();
            case "none" -> required ? p.error() : p.mutedText();
            case "no_network" -> p.error();
            default -> p.warning();
        };
    }

    private static String degrees(double value) {
        // The sign is always printed and Locale.ROOT keeps a dot separator: 2 gives "+2.0°",
        // -12.34 gives "-12.3°".
        return String.format(Locale.ROOT, "%+.1f°", value);
    }
}

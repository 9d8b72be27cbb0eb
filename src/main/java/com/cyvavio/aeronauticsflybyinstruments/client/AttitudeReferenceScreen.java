/*
 * The attitude reference unit's operator screen, split into four pages chosen by the page field.
 * Moving between pages changes only local state. Face picks, calibrate, reset, damping changes and
 * the periodic refresh go out through the sender as action payloads keyed by block position. The
 * frame page uses a two-step flow: a Set Nose or Set Up choice stores a role locally, and the next
 * face button sends that role together with the face. accept replaces only the payload, so the
 * open page and the chosen role survive each refresh.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeDamping;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeReferenceScreenPayload;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The attitude reference unit's operator screen: attitude readout plus the role picker,
 * the level reference, and the damping mode. "Set Nose"/"Set Up" select a role that the
 * following face click assigns.
 *
 * <p>Home page: the mounted axes as named faces, the offset, the damping mode, and
 * buttons to the configuration pages. Face rows use fixed colors rather than theme
 * colors.
 */
public final class AttitudeReferenceScreen extends HudScreen {
    /**
     * Every translation key is this prefix plus a suffix.
     */
    static final String KEY = "gui.aeronautics_fly_by_instruments.attitude_reference.";

    private static final int WIDTH = 220;
    private static final int REFRESH_TICKS = 10;

    /** Fixed, theme-independent colors of the nose and up rows. */
    static final int NOSE_COLOR = 0xFFC8703F;
    /**
     * ARGB with full alpha.
     */
    static final int UP_COLOR = 0xFFD9B04C;

    /**
     * Page changes happen only on the client; no action is sent for them.
     */
    enum Page { HOME, FRAME, LEVEL, DAMPING }

    private final Consumer<AttitudeReferenceActionPayload> sender;
    private AttitudeReferenceScreenPayload payload;
    /**
     * accept leaves this untouched, so a refresh keeps the operator on the page they opened.
     */
    private Page page = Page.HOME;
    /** The picker's current selection: "nose" or "up". */
    private String role = "nose";
    /**
     * Counts ticks for the refresh in tick().
     */
    private int ticks;

    public AttitudeReferenceScreen(AttitudeReferenceScreenPayload payload) {
        this(payload, p -> PacketDistributor.sendToServer(p));
    }

    /** Constructor with an injectable sender for the action payloads. */
    AttitudeReferenceScreen(AttitudeReferenceScreenPayload payload,
                            Consumer<AttitudeReferenceActionPayload> sender) {
        super(Component.translatable(KEY + "title"));
        this.payload = payload;
        this.sender = sender;
    }

    /**
     * AttitudeReferenceClient compares this with an incoming payload to decide whether to reuse
     * this screen.
     */
    BlockPos position() {
        return payload.position();
    }

    Page page() {
        return page;
    }

    void accept(AttitudeReferenceScreenPayload updated) {
        payload = updated;
    }

    @Override
    public void tick() {
        // Pre-increment sends the first refresh on tick 10, then every 10 ticks.
        if (++ticks % REFRESH_TICKS == 0) {
            send("refresh", "", "");
        }
    }

    void send(String action, String face, String damping) {
        // Only the position identifies the target; there is no column, row or token here.
        sender.accept(new AttitudeReferenceActionPayload(payload.position(), action, face, damping));
    }

    @Override
    protected HudPanel build() {
        // The switch covers all four pages, so every page value has a builder.
        return switch (page) {
            case HOME -> home();
            case FRAME -> frame();
            case LEVEL -> level();
            case DAMPING -> damping();
        };
    }

    private HudPanel home() {
        UiPalette p = HudPanel.palette();
        HudPanel panel = new HudPanel(WIDTH)
                .header(tr(KEY + "title"), tr(KEY + "status." + payload.status()));

        panel.section(tr(KEY + "attitude"), tr(KEY + "info_attitude"));
        // With status "unavailable" the pitch, roll and heading rows are replaced by a note.
        if (payload.status().equals("unavailable")) {
            panel.note(tr(KEY + "no_reading"));
        } else {
            panel.row(tr(KEY + "pitch"), degrees(payload.pitch()));
            panel.row(tr(KEY + "roll"), degrees(payload.roll()));
            // Zero-padded to three digits: 7.4 gives "007°", 45.6 gives "046°".
            panel.row(tr(KEY + "heading"), String.format(Locale.ROOT, "%03.0f°", payload.heading()));
        }
        // Shown whenever the payload says the unit is not on a sub-level, whatever its status.
        if (!payload.onSubLevel()) {
            panel.note(tr(KEY + "ground_note"));
        }

        panel.section(tr(KEY + "faces"), tr(KEY + "info_frame"));
        panel.row(tr(KEY + "nose"), face(payload.nose()), NOSE_COLOR, null);
        panel.row(tr(KEY + "up"), face(payload.up()), UP_COLOR, null);
        panel.buttons(List.of(tr(KEY + "configure_frame")),
                List.of(() -> open(Page.FRAME)));

        panel.section(tr(KEY + "level"), tr(KEY + "info_level"));
        panel.row(tr(KEY + "offset"), tr(KEY + "offset_value",
                String.format(Locale.ROOT, "%+.1f°", payload.pitchOffset()),
                String.format(Locale.ROOT, "%+.1f°", payload.rollOffset())));
        panel.buttons(List.of(tr(KEY + "configure_level")),
                List.of(() -> open(Page.LEVEL)));

        panel.section(tr(KEY + "damping"), tr(KEY + "info_damping"));
        // An unparsable or unknown damping id is shown as OFF.
        AttitudeDamping damping = AttitudeDamping.parse(payload.damping())
                .orElse(AttitudeDamping.OFF);
        panel.row(tr(KEY + "damping"), tr(KEY + "damping." + damping.id()), p.text(), null);
        panel.buttons(List.of(tr(KEY + "configure_damping")),
                List.of(() -> open(Page.DAMPING)));
        return panel;
    }

    private HudPanel frame() {
        HudPanel panel = new HudPanel(WIDTH)
                .header(tr(KEY + "frame_title"), "");
        panel.buttons(List.of(tr(KEY + "back")), List.of(() -> open(Page.HOME)));

        panel.section(tr(KEY + "faces"));
        panel.row(tr(KEY + "nose"), face(payload.nose()), NOSE_COLOR, null);
        panel.row(tr(KEY + "up"), face(payload.up()), UP_COLOR, null);
        // These choices change only the local role, highlighting whichever matches it; nothing is
        // sent.
        panel.choice(tr(KEY + "set_nose"), "", role.equals("nose"), true,
                () -> role = "nose")
                .tooltip(tr(KEY + "set_nose_note"));
        panel.choice(tr(KEY + "set_up"), "", role.equals("up"), true,
                () -> role = "up")
                .tooltip(tr(KEY + "set_up_note"));
        // Each face button assigns the selected role to that face.
        List<String> labels = List.of(face("west"), face("north"), face("east"), face("south"));
        // Labels and actions are paired by index, so the two lists must keep the same order.
        panel.buttons(labels, List.of(
                () -> pick("west"), () -> pick("north"),
                () -> pick("east"), () -> pick("south")));
        panel.buttons(List.of(face("up"), face("down")), List.of(
                () -> pick("up"), () -> pick("down")));
        return panel;
    }

    private HudPanel level() {
        HudPanel panel = new HudPanel(WIDTH)
                .header(tr(KEY + "level_title"), "");
        panel.buttons(List.of(tr(KEY + "back")), List.of(() -> open(Page.HOME)));
        panel.section(tr(KEY + "level"));
        panel.row(tr(KEY + "offset"), tr(KEY + "offset_value",
                String.format(Locale.ROOT, "%+.1f°", payload.pitchOffset()),
                String.format(Locale.ROOT, "%+.1f°", payload.rollOffset())));
        // Both send only an action name; the new offsets appear after the next payload arrives.
        panel.buttons(List.of(tr(KEY + "calibrate"), tr(KEY + "reset")),
                List.of(() -> send("calibrate", "", ""),
                        () -> send("reset", "", "")))
             .tooltip(tr(KEY + "calibrate_note"));
        return panel;
    }

    private HudPanel damping() {
        AttitudeDamping current = AttitudeDamping.parse(payload.damping())
                .orElse(AttitudeDamping.OFF);
        HudPanel panel = new HudPanel(WIDTH)
                .header(tr(KEY + "damping_title"), "");
        panel.buttons(List.of(tr(KEY + "back")), List.of(() -> open(Page.HOME)));
        panel.section(tr(KEY + "damping")).tooltip(tr(KEY + "damping_note"));
        // One choice per damping mode, in declaration order, with the current mode highlighted;
        // each lambda captures its own mode.
        for (AttitudeDamping mode : AttitudeDamping.values()) {
            boolean on = mode == current;
            panel.choice(tr(KEY + "damping." + mode.id()), "", on, true,
                    () -> send("damping", "", mode.id()));
        }
        return panel;
    }

    private void open(Page next) {
        // Only local state changes; nothing is sent.
        page = next;
    }

    private void pick(String faceId) {
        // The role doubles as the action name, e.g. role "up" and the West button send ("up",
        // "west", "").
        send(role, faceId, "");
    }

    private static String degrees(double value) {
        return String.format(Locale.ROOT, "%+.1f°", value);
    }

    static String face(String id) {
        // Maps a face id to its label key, e.g. "north" uses KEY + "face.north".
        return tr(KEY + "face." + id);
    }
}

/*
 * Client HUD for one FMS module: it draws the last server state as a destination summary, a
 * scrollable waypoint list and the navigator compass link, and turns each button into an
 * FmsActionPayload. build reads the payload afresh on every rebuild, so state stored through
 * acceptServerState shows on the next build. This screen never edits waypoints or the target
 * itself. Each action carries the block position, grid cell and interaction token of the current
 * payload, and FmsWaypointScreen reaches the server through send. The live panel pose is fetched
 * on demand, only for airship-relative bearings.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsActionPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsScreenPayload;
import com.cyvavio.ruilib.ui.UiPalette;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FmsScreen extends HudScreen {
    static final String KEY = "gui.aeronautics_fly_by_instruments.fms.";
    private static final int WIDTH = 210;

    /**
     * Rows shown at once in the waypoint list; both the clamp in build and scrollToShow derive the
     * largest offset from it.
     */
    static final int VISIBLE_WAYPOINTS = 7;

    private final Consumer<FmsActionPayload> sender;
    private final Supplier<FmsPanelPose> pose;
    private FmsScreenPayload payload;
    /**
     * Index of the first visible waypoint row; after an update it may exceed the list until the
     * next build clamps it.
     */
    private int scroll;

    /**
     * Sends actions to the server, and the pose supplier looks the panel up in the world each time
     * it is asked, using the cell named in the initial payload.
     */
    public FmsScreen(FmsScreenPayload initial) {
        this(
                initial,
                payload -> PacketDistributor.sendToServer(payload, new CustomPacketPayload[0]),
                () -> FmsPanelPose.inWorld(initial.position(), initial.column(), initial.row())
        );
    }

    FmsScreen(FmsScreenPayload initial, Consumer<FmsActionPayload> sender, Supplier<FmsPanelPose> pose) {
        super(Component.translatable(KEY + "title"));
        payload = initial;
        this.sender = sender;
        this.pose = pose;
        // With no selection, the null id matches no waypoint, so the list starts at the top.
        scroll = scrollToShow(initial.data().waypoints(), initial.data().selectedWaypointId().orElse(null));
    }

    /**
     * An incoming payload applies only if it names the same block, the same grid cell and the same
     * interaction token.
     */
    boolean matches(FmsScreenPayload other) {
        return payload.position().equals(other.position())
                && payload.column() == other.column()
                && payload.row() == other.row()
                && payload.interactionToken().equals(other.interactionToken());
    }

    void acceptServerState(FmsScreenPayload updated) {
        payload = updated;
    }

    FmsScreenPayload payload() {
        return payload;
    }

    @Override
    protected HudPanel build() {
        UiPalette palette = HudPanel.palette();
        FmsModuleData data = payload.data();
        List<FmsWaypoint> waypoints = data.waypoints();
        FmsWaypoint target = data.selectedWaypoint().orElse(null);
        HudPanel panel = new HudPanel(WIDTH).header(
                tr(KEY + "title"),
                waypoints.isEmpty() ? "" : tr(KEY + (waypoints.size() == 1
                        ? "waypoint_count.one" : "waypoint_count.other"), waypoints.size())
        );

        // Active waypoint: where the airship is going right now, and how far away it is.
        if (target == null) {
            panel.highlight(tr(KEY + "no_destination"), palette.mutedText());
        } else if (sameDimension(target)) {
            int tone = palette.success();
            panel.accent(tone).highlight(tr(KEY + "direct_to", target.name()), tone);
            panel.section(tr(KEY + "destination"));
            panel.row(tr(KEY + "distance"), distanceLabel(target));
            panel.row(tr(KEY + "bearing"), bearingLabel(target));
            // Both stepper directions call the same toggle because the reference has only two
            // values.
            panel.stepper(tr(KEY + "bearing_reference"),
                    tr(KEY + "bearing_reference." + (data.relativeBearing() ? "airship" : "north")),
                    this::toggleBearingReference,
                    this::toggleBearingReference);
            panel.tooltip(tr(KEY + "bearing_reference_tooltip"));
            // The pose is looked up only in relative mode; the nose row tells whether the heading
            // came from a reference unit or from the screen, and is left out when no pose is
            // found.
            FmsPanelPose current = data.relativeBearing() ? pose.get() : null;
            if (current != null) {
                panel.row(tr(KEY + "nose"), tr(KEY + (current.fromReferenceUnit()
                        ? "nose.unit" : "nose.screen")));
            }
            panel.row(tr(KEY + "position"), positionLabel(target));
        } else {
            int tone = palette.warning();
            panel.accent(tone).highlight(tr(KEY + "direct_to", target.name()), tone);
            panel.section(tr(KEY + "destination"));
            // Across dimensions only the position is shown, beside a warning-toned label instead
            // of distance and bearing.
            panel.row(tr(KEY + "distance"), tr(KEY + "other_dimension"), tone, null);
            panel.row(tr(KEY + "position"), positionLabel(target));
        }

        // Waypoint list. Tapping a waypoint selects it as the destination and tapping the selected
        // one clears it. The tooltip on each shows its coordinates.
        panel.section(tr(KEY + "waypoints"));
        if (waypoints.isEmpty()) {
            panel.note(tr(KEY + "empty"));
        }
        // Keeps the offset within 0 to size minus 7: for example, 10 waypoints allow offsets 0 to
        // 3, and if the list drops to 5 the offset becomes 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, waypoints.size() - VISIBLE_WAYPOINTS));
        panel.scroll(VISIBLE_WAYPOINTS, scroll, this::scrollTo, list -> {
            for (FmsWaypoint waypoint : waypoints) {
                // Compared by id, so a target whose name or position changed stays highlighted.
                boolean active = target != null && target.id().equals(waypoint.id());
                list.choice(
                        waypoint.name(),
                        sameDimension(waypoint) ? distanceLabel(waypoint)
                                : tr(KEY + "elsewhere"),
                        active,
                        true,
                        () -> toggleDestination(waypoint),
                        () -> edit(waypoint)
                );
                list.tooltip(tr(KEY + "waypoint_tooltip", positionLabel(waypoint)));
            }
        });

        panel.section(tr(KEY + "compass"));
        String compass = compassState();
        panel.row(tr(KEY + "compass_status"), tr(KEY + "compass." + compass), compassColor(compass), null);
        panel.tooltip(tr(KEY + "compass_tooltip"));
        // A link button is offered only when a compass is present but unbound or bound elsewhere;
        // in the "other" case it relinks, which sets the rebind flag.
        if (compass.equals("unlinked") || compass.equals("other")) {
            panel.buttons(
                    List.of(tr(KEY + (compass.equals("other") ? "relink_compass" : "link_compass"))),
                    List.of((Runnable) () -> linkCompass(compass.equals("other")))
            );
        }

        List<String> labels = new ArrayList<>(List.of(tr(KEY + "new_waypoint")));
        List<Runnable> actions = new ArrayList<>(List.of((Runnable) this::create));
        if (target != null) {
            labels.add(tr(KEY + "clear_target"));
            actions.add(() -> send("clear_target", "", "", 0, 0, 0, -1, false));
        }
        panel.buttons(labels, actions);
        return panel;
    }

    /**
     * Reads the selection from the latest server payload: tapping the current target sends
     * clear_target, and tapping any other waypoint sends select with its id.
     */
    void toggleDestination(FmsWaypoint waypoint) {
        boolean active = payload.data().selectedWaypointId()
                .map(waypoint.id()::equals)
                .orElse(false);
        if (active) {
            send("clear_target", "", "", 0, 0, 0, -1, false);
        } else {
            send("select", waypoint.id().toString(), "", 0, 0, 0, -1, false);
        }
    }

    void scrollTo(int firstRow) {
        scroll = firstRow;
    }

    int scroll() {
        return scroll;
    }

    /** The scroll offset that brings the given waypoint into view, or 0 when it is not listed. */
    static int scrollToShow(List<FmsWaypoint> waypoints, UUID waypoint) {
        // Puts the waypoint on the last visible row: a waypoint at row 8 gives 8 - 6 = 2, showing
        // rows 2 to 8, while rows 0 to 6 give 0.
        for (int row = 0; row < waypoints.size(); row++) {
            if (waypoints.get(row).id().equals(waypoint)) {
                return Math.max(0, row - (VISIBLE_WAYPOINTS - 1));
            }
        }
        return 0;
    }

    private void create() {
        if (minecraft != null) {
            minecraft.setScreen(new FmsWaypointScreen(this, null));
        }
    }

    private void edit(FmsWaypoint waypoint) {
        if (minecraft != null) {
            minecraft.setScreen(new FmsWaypointScreen(this, waypoint));
        }
    }

    /** The navigator compass's link state relative to this FMS, as shown in the compass row. */
    String compassState() {
        // A negative display slot counts as no compass, and a blank bound id as no link; otherwise
        // the bound id is compared with this FMS's id as text.
        if (payload.navigatorDisplaySlot() < 0) {
            return "missing";
        }
        String bound = payload.navigatorBoundId();
        if (bound.isBlank()) {
            return "unlinked";
        }
        return payload.data().id().toString().equals(bound) ? "linked" : "other";
    }

    /**
     * Only "linked" is green and only "missing" is muted; "unlinked", "other" and any unknown
     * state get the warning tone.
     */
    private static int compassColor(String state) {
        UiPalette palette = HudPanel.palette();
        return switch (state) {
            case "linked" -> palette.success();
            case "missing" -> palette.mutedText();
            default -> palette.warning();
        };
    }

    /** Asks the server to bind the navigator compass to this FMS. */
    void linkCompass(boolean relink) {
        send("bind_navigator", "", "", 0, 0, 0, payload.navigatorDisplaySlot(), relink);
    }

    /**
     * All actions share one payload shape: unused text is sent as "", coordinates as 0 and the
     * display slot as -1.
     */
    void send(String action, String waypointId, String name, double x, double y, double z,
              int navigatorDisplaySlot, boolean rebindNavigator) {
        sender.accept(new FmsActionPayload(
                payload.position(), payload.column(), payload.row(), action,
                waypointId, name, x, y, z, navigatorDisplaySlot, rebindNavigator,
                payload.interactionToken()));
    }

    boolean sameDimension(FmsWaypoint waypoint) {
        return payload.dimension().equals(waypoint.dimension());
    }

    String distanceLabel(FmsWaypoint waypoint) {
        // Straight-line distance in three dimensions from the payload's current position, so
        // height counts too.
        double distance = Math.sqrt(square(waypoint.x() - payload.currentX())
                + square(waypoint.y() - payload.currentY())
                + square(waypoint.z() - payload.currentZ()));
        // A distance of 250.4 gives "250 m", and 1500 gives "1.5 km".
        return distance < 1000
                ? String.format(Locale.ROOT, "%.0f m", distance)
                : String.format(Locale.ROOT, "%.1f km", distance / 1000);
    }

    /** Switches the bearing reference between north and the airship. */
    void toggleBearingReference() {
        // Asks for the opposite of the saved reference; the label changes only when new server
        // data arrives.
        send(payload.data().relativeBearing() ? "bearing_north" : "bearing_airship",
                "", "", 0, 0, 0, -1, false);
    }

    /** The absolute or airship-relative destination bearing, depending on the saved reference. */
    String bearingLabel(FmsWaypoint waypoint) {
        if (payload.data().relativeBearing()) {
            return relativeBearingLabel(waypoint);
        }
        // FmsCompass.bearing returns radians, which are rounded to whole degrees and wrapped into
        // 0..359, so -90.2 becomes 270 and 359.6 becomes 000.
        double degrees = Math.toDegrees(FmsCompass.bearing(
                payload.currentX(), payload.currentZ(), waypoint.x(), waypoint.z()));
        return String.format(Locale.ROOT, "%03d\u00b0", Math.floorMod(Math.round(degrees), 360));
    }

    private String relativeBearingLabel(FmsWaypoint waypoint) {
        // Uses the panel's live world position and heading rather than the payload's position.
        FmsPanelPose current = pose.get();
        if (current == null) {
            return "---";
        }
        double absolute = FmsCompass.bearing(
                current.position().x, current.position().z, waypoint.x(), waypoint.z());
        // A positive turn gets the right-hand label and a negative one the left, with the size
        // padded to three digits (so -45 shows as 045); 0 and 180 have no side.
        int turn = FmsCompass.relativeDegrees(absolute, current.heading());
        String degrees = String.format(Locale.ROOT, "%03d", Math.abs(turn));
        if (turn == 0 || turn == 180) {
            return degrees + "\u00b0";
        }
        return tr(KEY + (turn > 0 ? "bearing.right" : "bearing.left"), degrees);
    }

    static String positionLabel(FmsWaypoint waypoint) {
        return formatCoordinate(waypoint.x()) + " "
                + formatCoordinate(waypoint.y()) + " "
                + formatCoordinate(waypoint.z());
    }

    private static double square(double value) {
        return value * value;
    }

    static String formatCoordinate(double value) {
        // Avoids exponent form and trailing zeros: 120.0 gives "120", 1.5 gives "1.5" and
        // 15000000.0 gives "15000000".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Parses a finite coordinate within 30,000,000 blocks, floored to a block; null when invalid. */
    static Double parseBlockCoordinate(String value) {
        try {
            // The value is floored, so "-3.5" becomes -4 and "12.9" becomes 12; NaN, infinities
            // and values past the limit give null, just as unparseable text does.
            double parsed = Double.parseDouble(value.trim());
            return Double.isFinite(parsed) && Math.abs(parsed) <= FmsWaypoint.MAX_COORDINATE
                    ? Math.floor(parsed)
                    : null;
        } catch (RuntimeException invalid) {
            return null;
        }
    }
}

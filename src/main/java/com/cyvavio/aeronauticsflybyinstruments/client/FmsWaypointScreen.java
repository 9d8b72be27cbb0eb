/*
 * Form opened from FmsScreen to create or edit one waypoint; it keeps the name and X, Y, Z as raw
 * text and validates them again on every rebuild. Typing, paste and keys go to the focused field.
 * Submit and delete send create, update or delete through the parent's send and then return to the
 * parent screen. The form keeps no waypoint state beyond its text and the focus, attempt and
 * delete-confirmation flags.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.network.FmsScreenPayload;
import com.cyvavio.ruilib.ui.UiPalette;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;

import org.lwjgl.glfw.GLFW;

/**
 * Adds and edits a single FMS waypoint: its name and block coordinates.
 */
public final class FmsWaypointScreen extends HudScreen {
    private static final String KEY = "gui.aeronautics_fly_by_instruments.fms.";
    private static final int WIDTH = 200;
    private static final int COORDINATE_LENGTH = 12;

    /**
     * Indices into values that also serve as focus positions; Tab moves through them in this
     * order.
     */
    static final int NAME = 0;
    static final int X = 1;
    static final int Y = 2;
    static final int Z = 3;

    private final FmsScreen parent;
    /**
     * Null when creating a waypoint; this decides the title, the buttons, what submit sends and
     * what closing does.
     */
    private final FmsWaypoint editing;
    private final String[] values = new String[4];
    private int focused = NAME;
    /**
     * Set by the first submit, so an empty name is flagged only after a save attempt, while bad
     * coordinates show at once.
     */
    private boolean attempted;
    /**
     * The first delete press only arms this; a second press deletes, and focusing, typing or
     * filling in the position disarms it.
     */
    private boolean confirmingDelete;

    FmsWaypointScreen(FmsScreen parent, FmsWaypoint editing) {
        super(Component.translatable(KEY + (editing == null ? "create_waypoint" : "edit_waypoint")));
        this.parent = parent;
        this.editing = editing;
        // A new waypoint starts unnamed at the current position floored to a block, so 12.7 gives
        // "12" and -0.3 gives "-1".
        if (editing == null) {
            FmsScreenPayload current = parent.payload();
            values[NAME] = "";
            values[X] = FmsScreen.formatCoordinate(Math.floor(current.currentX()));
            values[Y] = FmsScreen.formatCoordinate(Math.floor(current.currentY()));
            values[Z] = FmsScreen.formatCoordinate(Math.floor(current.currentZ()));
        } else {
            values[NAME] = editing.name();
            values[X] = FmsScreen.formatCoordinate(editing.x());
            values[Y] = FmsScreen.formatCoordinate(editing.y());
            values[Z] = FmsScreen.formatCoordinate(editing.z());
        }
    }

    FmsScreen parent() {
        return parent;
    }

    @Override
    protected HudPanel build() {
        UiPalette palette = HudPanel.palette();
        String problem = problem();
        boolean showProblem = problem != null && (attempted || !problem.equals("name"));
        HudPanel panel = new HudPanel(WIDTH).header(
                tr(KEY + (editing == null ? "create_waypoint" : "edit_waypoint")),
                editing == null || !parent.sameDimension(editing) ? "" : parent.distanceLabel(editing)
        );

        if (showProblem) {
            panel.accent(palette.warning())
                    .highlight(tr(KEY + "invalid." + problem), palette.warning());
        }
        panel.field(tr(KEY + "name"), values[NAME], tr(KEY + "name_hint"),
                focused == NAME, showProblem && problem.equals("name"),
                () -> focus(NAME));
        panel.section(tr(KEY + "position"));
        for (int field = X; field <= Z; field++) {
            int index = field;
            // field - 1 maps X, Y and Z to their letters; each coordinate box is marked invalid on
            // its own as soon as it fails to parse.
            panel.field("XYZ".charAt(field - 1) + "", values[field], "",
                    focused == field, FmsScreen.parseBlockCoordinate(values[field]) == null,
                    () -> focus(index));
            panel.tooltip(tr(KEY + "coordinate_tooltip"));
        }
        panel.buttons(
                List.of(tr(KEY + "current_position")),
                List.of((Runnable) this::useCurrentPosition)
        );
        if (editing == null) {
            panel.buttons(
                    List.of(tr(KEY + "add"), tr(KEY + "back")),
                    List.of((Runnable) this::submit, (Runnable) this::back)
            );
        } else {
            panel.buttons(
                    List.of(tr(KEY + "done"), tr(KEY + (confirmingDelete ? "confirm_delete" : "delete"))),
                    List.of((Runnable) this::submit, (Runnable) this::delete)
            );
        }
        return panel;
    }

    /** The first validation problem key, or null when the entry is valid. */
    String problem() {
        // The name is checked first, so when both are wrong the banner reports the name; a name of
        // only spaces counts as empty.
        if (values[NAME].trim().isEmpty()) {
            return "name";
        }
        for (int field = X; field <= Z; field++) {
            if (FmsScreen.parseBlockCoordinate(values[field]) == null) {
                return "coordinates";
            }
        }
        return null;
    }

    String value(int field) {
        return values[field];
    }

    int focused() {
        return focused;
    }

    void focus(int field) {
        focused = field;
        confirmingDelete = false;
    }

    /** Fills the coordinates with the current position, floored to a block. */
    void useCurrentPosition() {
        FmsScreenPayload current = parent.payload();
        values[X] = FmsScreen.formatCoordinate(Math.floor(current.currentX()));
        values[Y] = FmsScreen.formatCoordinate(Math.floor(current.currentY()));
        values[Z] = FmsScreen.formatCoordinate(Math.floor(current.currentZ()));
        confirmingDelete = false;
    }

    void submit() {
        attempted = true;
        if (problem() != null) {
            return;
        }
        String name = values[NAME].trim();
        // Unboxing cannot fail here, because problem() returned null and so all three coordinates
        // parse.
        double x = FmsScreen.parseBlockCoordinate(values[X]);
        double y = FmsScreen.parseBlockCoordinate(values[Y]);
        double z = FmsScreen.parseBlockCoordinate(values[Z]);
        // An edit that changes nothing sends no update but still returns to the list.
        if (editing == null) {
            parent.send("create", "", name, x, y, z, -1, false);
        } else if (!name.equals(editing.name())
                || x != editing.x() || y != editing.y() || z != editing.z()) {
            parent.send("update", editing.id().toString(), name, x, y, z, -1, false);
        }
        back();
    }

    void delete() {
        if (editing == null) {
            return;
        }
        if (!confirmingDelete) {
            confirmingDelete = true;
            return;
        }
        parent.send("delete", editing.id().toString(), "", 0, 0, 0, -1, false);
        back();
    }

    private void back() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        // Closing commits a valid edit; otherwise it returns to the list without saving.
        if (editing != null && problem() == null) {
            submit();
        } else {
            // Reached for any new waypoint and for any invalid edit, which is dropped without
            // saving.
            back();
        }
    }

    void type(char character) {
        if (focused == NAME) {
            // A name takes only chat-allowed characters, up to FmsWaypoint.MAX_NAME_LENGTH. A
            // coordinate takes only digits, '-' and '.', up to 12 characters, so partial values
            // such as "-" can exist and are caught by parsing.
            if (!StringUtil.isAllowedChatCharacter(character) || values[NAME].length() >= FmsWaypoint.MAX_NAME_LENGTH) {
                return;
            }
        } else if (!(Character.isDigit(character) || character == '-' || character == '.')
                || values[focused].length() >= COORDINATE_LENGTH) {
            return;
        }
        values[focused] += character;
        confirmingDelete = false;
    }

    void paste(String text) {
        // Pasted text goes through the same filter one character at a time, so disallowed
        // characters are dropped and the text is cut at the length limit.
        for (char character : text.toCharArray()) {
            type(character);
        }
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        type(character);
        // Returns true even when type rejected the character.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                submit();
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                // floorMod wraps both ways over the four fields: Shift+Tab from NAME (0) gives -1
                // mod 4 = 3, the Z field.
                focus(Math.floorMod(focused + (hasShiftDown() ? -1 : 1), 4));
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                // Control+Backspace clears the whole field, and on an empty field plain Backspace
                // leaves it empty instead of failing in substring.
                values[focused] = hasControlDown() || values[focused].isEmpty()
                        ? ""
                        : values[focused].substring(0, values[focused].length() - 1);
                return true;
            }
            default -> {
                // Any other key goes to HudScreen unless it is the paste shortcut and a client is
                // present.
                if (isPaste(keyCode) && minecraft != null) {
                    paste(minecraft.keyboardHandler.getClipboard());
                    return true;
                }
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
    }
}

/*
 * Builds a HUD panel from a list of lines added through chained calls, then measures and paints
 * them and reports what can be clicked, scrolled or hovered. Each builder call appends one
 * immutable line record, and `height()` and `draw()` walk that list in order, so `lineHeight` must
 * agree with how far `drawLine` advances. Each `draw` clears and refills the shared tooltip,
 * slot-area, scroll and scroll-bar state and returns `Hit` rectangles; callers pass those hits to
 * `click`. A `Changes` instance held across frames makes recently changed row values flash.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.ruilib.ui.Bounds;
import com.cyvavio.ruilib.ui.UiPalette;
import com.cyvavio.ruilib.ui.UiTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a small instrument panel — a column of label/value rows and controls with element colors — on a HUD
 * element, with a left-edge accent rule over a dark fill.
 */
public final class HudPanel {

    /**
     * Layout constants in pixels: PAD is the inner margin, ROW the height of a plain text line,
     * and SLOT the side of an item slot, which is 19 px apart in grids including a 1 px gap.
     */
    public static final int PAD = 6, ROW = 11, SLOT = 18;
    /**
     * Height reserved for a text field line, a few pixels taller than ROW so the input box fits.
     */
    private static final int FIELD = 15;
    /**
     * How long a changed row value keeps its warning flash; intensity falls linearly from 1 to 0
     * over this span.
     */
    private static final long HIGHLIGHT_MILLIS = 2_000L;

    /**
     * Every color comes from the dark theme's palette, fetched on each call rather than cached.
     */
    public static UiPalette palette() {
        return UiTheme.DARK.palette();
    }

    /**
     * Lines in the order they were added; indexes into this list also key `tooltips`.
     */
    private final List<Line> lines = new ArrayList<>();
    /**
     * Tooltip text keyed by the index of the line it was attached to.
     */
    private final Map<Integer, String> tooltips = new HashMap<>();
    /**
     * Set during `draw` by whatever hover check matches last, and reset to null at the start of
     * each draw.
     */
    private String hoveredTooltip;
    /**
     * These three lists are rebuilt by each `draw`; before the first draw they are empty.
     */
    private final List<SlotArea> slotAreas = new ArrayList<>();
    private final List<Scroll> scrolls = new ArrayList<>();
    private final List<ScrollBar> scrollBars = new ArrayList<>();

    /** Result of the most recent {@link #draw}: the absolute-space bounds of every item slot drawn. */
    public record SlotArea(int x0, int y0, int x1, int y1, Slot slot) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /** A wheel target: {@code minus} and {@code plus} step whatever lies under it. */
    public record Scroll(int x0, int y0, int x1, int y1, Runnable minus, Runnable plus) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /** A vertical scroll bar drawn to the right edge of a scrolled viewport. */
    public record ScrollBar(int x0, int y0, int x1, int y1, int rows, int visible, IntConsumer scrollTo) {
        boolean contains(double x, double y) {
            // The hover zone is 2 px wider on each side than the thin bar, so it is easier to
            // grab.
            return x >= x0 - 2 && x < x1 + 2 && y >= y0 && y < y1;
        }

        /**
         * Maps a pointer y to an offset so the thumb centre follows the pointer. Example: a 55 px
         * track, 20 rows, 5 visible gives a 14 px thumb and 41 px of travel; y at y0 + 7 + 20.5
         * gives proportion 0.5 and scrolls to round(0.5 * 15) = 8.
         */
        void dragTo(double y) {
            int thumb = thumbHeight(y1 - y0, rows, visible);
            double travel = Math.max(1, y1 - y0 - thumb);
            double proportion = Math.clamp((y - y0 - thumb / 2.0) / travel, 0, 1);
            scrollTo.accept((int) Math.round(proportion * (rows - visible)));
        }
    }

    private final int width;
    private int accent;

    /**
     * The accent defaults to the palette accent and can be overridden with `accent(int)`.
     */
    public HudPanel(int width) {
        this.width = width;
        this.accent = palette().accent();
    }

    public HudPanel accent(int argb) {
        this.accent = argb;
        return this;
    }

    /**
     * The title is trimmed so it never runs into the right-aligned meta text.
     */
    public HudPanel header(String title, String meta) {
        lines.add(new Header(title, meta));
        return this;
    }

    /** A notable status line drawn in its own color with a marker. */
    public HudPanel highlight(String text, int color) {
        lines.add(new Highlight(text, color));
        return this;
    }

    /** A faint divider that groups the rows below it; render it before the first row.
     *  The uppercase caption names the group everything beneath it belongs to. */
    public HudPanel section(String title) {
        lines.add(new Section(title, null));
        return this;
    }

    /** A section with an (i) hint: hovering the icon surfaces {@code info} as a tooltip. */
    public HudPanel section(String title, String info) {
        lines.add(new Section(title, info));
        return this;
    }

    public HudPanel row(String label, String value) {
        return row(label, value, palette().text(), null);
    }

    /**
     * A null `action` makes the row plain text; a non-null one adds a hover fill and a click hit
     * spanning the full width.
     */
    public HudPanel row(String label, String value, int valueColor, Runnable action) {
        lines.add(new Row(label, value, valueColor, action));
        return this;
    }

    /** A selectable option line (radio marker); muted when disabled, clickable when enabled. */
    public HudPanel choice(String label, String note, boolean selected, boolean enabled, Runnable action) {
        return choice(label, note, selected, enabled, action, null);
    }

    /**
     * `secondary` becomes the right-click target of the same hit rectangle.
     */
    public HudPanel choice(String label, String note, boolean selected, boolean enabled, Runnable action, Runnable secondary) {
        lines.add(new Choice(label, note, selected, enabled, action, secondary));
        return this;
    }

    /** A labeled text field line: placeholder when empty and unfocused, a blinking caret when focused,
     * the error color when invalid. Clicking the field runs {@code focus}. */
    public HudPanel field(String label, String value, String placeholder, boolean focused, boolean invalid, Runnable focus) {
        lines.add(new Field(label, value, placeholder, focused, invalid, focus));
        return this;
    }

    /** A stepper row: the label flush left, the - value + group flush
     * right; the row is a wheel scroll target. */
    public HudPanel stepper(String label, String value, Runnable minus, Runnable plus) {
        lines.add(new Stepper(label, value, minus, plus));
        return this;
    }

    /** A row of equal-width buttons; {@code actions} is index-aligned with {@code labels}. */
    public HudPanel buttons(List<String> labels, List<Runnable> actions) {
        // `List.copyOf` rejects null elements, so every label and action must be non-null;
        // `actions` must be at least as long as `labels` or drawing fails on `get`.
        lines.add(new Buttons(List.copyOf(labels), List.copyOf(actions)));
        return this;
    }

    public HudPanel note(String text) {
        lines.add(new Note(text));
        return this;
    }

    /** Shows {@code visibleRows} lines of {@code content} from {@code offset}, with a scroll bar on
     * the right edge when the content overflows. Row actions stay clickable while the wheel and
     * scroll bar dragging adjust {@code offset}. Hover tooltips authored inside {@code content} remain active.
     */
    public HudPanel scroll(int visibleRows, int offset, IntConsumer scrollTo, Consumer<HudPanel> content) {
        // The inner panel is filled right away with the same width; its lines and tooltips are
        // drawn by this panel inside the viewport, not by the inner panel's own `draw`.
        HudPanel inner = new HudPanel(width);
        content.accept(inner);
        // At least one row is always visible; `offset` is clamped later by `Scrolled.first()`.
        lines.add(new Scrolled(inner, Math.max(1, visibleRows), offset, scrollTo));
        return this;
    }

    /**
     * An 18px inventory slot: {@code background} fills it (0 for the default button color),
     * {@code selected} draws a bright 1px border. {@code action} runs on left click and
     * {@code clear} on right click; either may be null. A {@code tooltip} labels an empty slot.
     */
    public record Slot(ItemStack stack, int background, boolean selected,
        Runnable action, Runnable clear, String tooltip, Consumer<ItemStack> drop) {
        public Slot(ItemStack stack, int background, boolean selected,
            Runnable action, Runnable clear, String tooltip) {
            this(stack, background, selected, action, clear, tooltip, null);
        }
    }

    public HudPanel items(String label, List<Slot> slots, String note, int noteColor) {
        // Zero columns means the slot count is worked out in `itemColumns`: one row holding all
        // slots when a label is present.
        lines.add(new Items(label, List.copyOf(slots), note, noteColor, 0));
        return this;
    }

    /** A padded grid of slots with no leading label and a fixed column count. */
    public HudPanel grid(List<Slot> slots, int columns) {
        // An empty label and note mark this as a grid; a non-positive `columns` falls back to as
        // many as fit the panel width.
        lines.add(new Items("", List.copyOf(slots), "", 0, columns));
        return this;
    }

    /**
     * Attaches to the line added most recently; calling it again for the same line replaces the
     * text, and calls on an empty panel or with null or empty text are ignored.
     */
    public HudPanel tooltip(String text) {
        if (!lines.isEmpty() && text != null && !text.isEmpty()) {
            tooltips.put(lines.size() - 1, text);
        }
        return this;
    }

    public int width() {
        return width;
    }

    public String hoveredTooltip() {
        return hoveredTooltip;
    }

    /**
     * Each of these returns a snapshot copy of the state the latest `draw` produced.
     */
    public List<SlotArea> slotAreas() {
        return List.copyOf(slotAreas);
    }

    public List<Scroll> scrolls() {
        return List.copyOf(scrolls);
    }

    public List<ScrollBar> scrollBars() {
        return List.copyOf(scrollBars);
    }

    private record Header(String title, String meta) implements Line {}
    private record Highlight(String text, int color) implements Line {}
    private record Section(String title, String info) implements Line {}
    private record Row(String label, String value, int color, Runnable action) implements Line {}
    private record Choice(String label, String note, boolean selected, boolean enabled, Runnable action, Runnable secondary) implements Line {}
    private record Field(String label, String value, String placeholder, boolean focused, boolean invalid, Runnable focus) implements Line {}
    private record Stepper(String label, String value, Runnable minus, Runnable plus) implements Line {}
    private record Buttons(List<String> labels, List<Runnable> actions) implements Line {}
    private record Note(String text) implements Line {}
    /**
     * Wraps an inner panel and shows only a window of its lines.
     */
    private record Scrolled(HudPanel content, int visible, int offset, IntConsumer scrollTo) implements Line {
        /**
         * Each inner line counts as one row, whatever its kind.
         */
        int rows() { return content.lines.size(); }
        int shown() { return Math.min(visible, rows()); }
        /**
         * Clamps the offset so the window never runs past the end. Example: 20 rows, 5 visible,
         * offset 18 gives 15; with 3 rows and 5 visible the upper bound is 0.
         */
        int first() { return Math.clamp(offset, 0, Math.max(0, rows() - visible)); }
    }
    private record Items(String label, List<Slot> slots, String note, int noteColor, int columns) implements Line {}

    /** Marker for a panel line. */
    private sealed interface Line
        permits Header, Highlight, Section, Row, Choice, Stepper, Buttons, Note, Items, Field, Scrolled {}

    /**
     * Gives the right edge of the tooltip hover zone for a line: just past the label text for
     * labeled lines, so hovering the value does not trigger it, or the full content width
     * otherwise. The stepper is laid out at y 0 because only its horizontal label edge is needed.
     */
    private static int tooltipRight(Line line, Font font, int left, int right, int contentWidth) {
        return switch (line) {
            case Stepper s -> com.cyvavio.ruilib.ui.Stepper.layout(font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                stepperBounds(left, right, 0), Component.literal(s.label()), Component.literal(s.value())).labelRight();
            case Row r -> left + font.width(fit(font, r.label(), contentWidth / 2)) + 2;
            case Field f -> left + font.width(fit(font, f.label(), contentWidth / 3)) + 2;
            case Items i -> i.label().isEmpty() ? right + 2 : left + font.width(fit(font, i.label(), contentWidth / 3)) + 2;
            default -> right + 2;
        };
    }

    /**
     * Must match how far `drawLine` advances y for each kind, or the background height and later
     * lines drift. Section is 9 px for the divider plus 13 for the caption, and Buttons is ROW + 5
     * with `height()` adding the 4 px top gap separately.
     */
    private int lineHeight(Line line) {
        return switch (line) {
            case Header ignored -> ROW + 1;
            case Section ignored -> ROW + 11;
            case Buttons ignored -> ROW + 5;
            case Field ignored -> FIELD;
            // Reserves ROW per shown inner line.
            case Scrolled s -> s.shown() * ROW;
            case Items i -> itemRows(i) * (SLOT + 1);
            default -> ROW;
        };
    }

    /**
     * Without a fixed count, an unlabeled grid fits as many 19 px steps as the inner width allows:
     * width 150 gives (150 - 12 - 2 + 1) / 19 = 7 columns. A labeled strip puts all slots in one
     * row, and at least one column is kept.
     */
    private int itemColumns(Items items) {
        if (items.columns() > 0) return items.columns();
        return items.label().isEmpty() ? Math.max(1, (width - 2 * PAD - 2 + 1) / (SLOT + 1)) : Math.max(1, items.slots().size());
    }

    /**
     * Ceiling division with at least one row even for an empty list. Example: 10 slots over 7
     * columns gives (10 + 6) / 7 = 2 rows.
     */
    private int itemRows(Items items) {
        return Math.max(1, (items.slots().size() + itemColumns(items) - 1) / itemColumns(items));
    }

    /**
     * Sums line heights between a top PAD and a bottom margin of PAD - 2, adding the same extra
     * gaps `draw` inserts: 4 px above each button row and 3 px between consecutive item lines.
     */
    public int height() {
        int height = PAD;
        Line previous = null;
        for (Line line : lines) {
            if (line instanceof Buttons) height += 4;
            if (line instanceof Items && previous instanceof Items) height += 3;
            height += lineHeight(line);
            previous = line;
        }
        return height + PAD - 2;
    }

    /** Draws the panel and returns hit rectangles (absolute coordinates) for clickable elements. */
    public List<Hit> draw(GuiGraphics g, Font font, int x, int y,
            double mouseX, double mouseY, Changes changes) {
        // Paints the frame first, as a panel fill at alpha 230, an opaque outline and a 2 px
        // accent strip on the left edge, then lays lines out top to bottom.
        var pal = palette();
        int height = height();
        g.fill(x, y, x + width, y + height, withAlpha(pal.panel(), 230));
        g.renderOutline(x, y, width, height, withAlpha(pal.border(), 255));
        g.fill(x, y, x + 2, y + height, accent);

        // Content starts 2 px further right to clear the accent strip.
        int left = x + PAD + 2;
        int right = x + width - PAD;
        int contentWidth = right - left;
        y += PAD;
        List<Hit> hits = new ArrayList<>();
        hoveredTooltip = null;
        slotAreas.clear();
        scrolls.clear();
        scrollBars.clear();
        // Counts how many times each row label has appeared in this draw, shared with nested
        // scrolled content, so duplicate labels get separate change-flash keys.
        Map<String, Integer> seenLabels = new HashMap<>();
        Line previous = null;
        for (int index = 0; index < lines.size(); index++) {
            Line line = lines.get(index);
            // Mirrors the gap `height()` adds between consecutive item lines.
            if (line instanceof Items && previous instanceof Items) y += 3;
            String tooltip = tooltips.get(index);
            // Section captions sit 9 px below the line top, under the divider, so their hover zone
            // starts there.
            int textY = line instanceof Section ? y + 9 : y;
            // Scrolled lines are skipped here because their tooltips are checked row by row inside
            // `drawLine`. The hover check runs before drawing, so hovers found during drawing,
            // such as an info icon or an item slot, replace this tooltip.
            if (tooltip != null && !(line instanceof Scrolled)
                && mouseX >= left - 4 && mouseX < tooltipRight(line, font, left, right, contentWidth)
                && mouseY >= textY - 1 && mouseY < y + lineHeight(line) - 1) {
                hoveredTooltip = tooltip;
            }
            y = drawLine(line, g, font, left, right, y, mouseX, mouseY, changes, hits, seenLabels);
            previous = line;
        }
        return hits;
    }

    /**
     * Draws one line at y and returns the y where the next line starts, registering hits, wheel
     * targets, slot areas and hover tooltips as it goes. Clickable strips extend 4 px left and 2
     * px right of the content and start 1 px above the text.
     */
    private int drawLine(Line line, GuiGraphics g, Font font, int left, int right, int y,
            double mouseX, double mouseY, Changes changes, List<Hit> hits, Map<String, Integer> seenLabels) {
        var pal = palette();
        int contentWidth = right - left;
        switch (line) {
            case Header header -> {
                // The title gets the width left over after the meta text and a 6 px gap.
                int metaWidth = font.width(header.meta());
                g.drawString(font, fit(font, header.title(), contentWidth - metaWidth - 6), left, y, pal.text(), false);
                g.drawString(font, header.meta(), right - metaWidth, y, pal.mutedText(), false);
                y += ROW + 1;
            }
            case Highlight highlight -> {
                g.drawString(font, fit(font, "» " + highlight.text(), contentWidth),
                    left, y, highlight.color(), false);
                y += ROW;
            }
            case Section section -> {
                // Divider provides the group break above the caption.
                var rule = new com.cyvavio.ruilib.ui.Divider(com.cyvavio.ruilib.ui.Divider.Orientation.HORIZONTAL,
                    1, null, com.cyvavio.ruilib.ui.Insets.symmetric(0, 4));
                rule.layout(font, com.cyvavio.ruilib.ui.UiTheme.DARK, new com.cyvavio.ruilib.ui.Bounds(left, y, right - left, 9));
                rule.render(new com.cyvavio.ruilib.ui.UiContext(g, font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                    mouseX, mouseY, 0, 0, System.nanoTime()));
                y += 9;
                boolean hasInfo = section.info() != null;
                // When an info icon follows, the caption leaves room for the 9 px icon and a 4 px
                // gap.
                String caption = fit(font, section.title().toUpperCase(java.util.Locale.ROOT),
                    hasInfo ? contentWidth - 9 - 4 : contentWidth);
                g.drawString(font, caption, left, y, pal.mutedText(), false);
                if (hasInfo) {
                    var infoBox = new com.cyvavio.ruilib.ui.InfoBox(Component.literal(section.info()));
                    infoBox.layout(font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                        new com.cyvavio.ruilib.ui.Bounds(left + font.width(caption) + 4, y - 1, 9, 9));
                    infoBox.render(new com.cyvavio.ruilib.ui.UiContext(g, font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                        mouseX, mouseY, 0, 0, System.nanoTime()));
                    // Hovering the icon overrides any tooltip picked for the line before drawing.
                    if (infoBox.bounds().contains(mouseX, mouseY)) {
                        hoveredTooltip = section.info();
                    }
                }
                y += 13;
            }
            case Row row -> {
                boolean hover = row.action() != null && mouseX >= left - 4 && mouseX < right + 2
                        && mouseY >= y - 1 && mouseY < y + ROW - 1;
                if (hover) {
                    g.fill(left - 4, y - 1, right + 2, y + ROW - 1, withAlpha(pal.buttonHover(), 128));
                }
                // `merge` returns the running count, so the first "Speed" row keys as "Speed#1"
                // and the second as "Speed#2".
                int occurrence = seenLabels.merge(row.label(), 1, Integer::sum);
                // With no `Changes` tracker, no change flash is drawn.
                float intensity = changes == null ? 0 : changes.intensity(row.label() + "#" + occurrence, row.value());
                if (intensity > 0) {
                    // Draws a short bar in the left margin whose alpha scales with intensity: 0.5
                    // gives alpha 127.
                    g.fill(left - 5, y, left - 3, y + ROW - 3,
                        withAlpha(pal.warning(), (int) (255 * intensity)));
                }
                // The label gets at most half the width; the value fills from 6 px after the label
                // to the right edge and is right-aligned.
                String label = fit(font, row.label(), contentWidth / 2);
                g.drawString(font, label, left, y, pal.mutedText(), false);
                int valueLeft = left + font.width(label) + 6;
                String value = fit(font, row.value(), right - valueLeft);
                g.drawString(font, value, right - font.width(value),
                    y, lerp(row.color(), pal.warning(), intensity), false);
                if (row.action() != null) {
                    hits.add(new Hit(left - 4, y - 1, right + 2, y + ROW - 1, row.action()));
                }
                y += ROW;
            }
            case Choice choice -> {
                boolean hover = choice.enabled() && choice.action() != null
                    && mouseX >= left - 4 && mouseX < right + 2 && mouseY >= y - 1 && mouseY < y + ROW - 1;
                if (hover) g.fill(left - 4, y - 1, right + 2, y + ROW - 1, withAlpha(pal.buttonHover(), 128));
                // Disabled wins over selected; unselected enabled choices use muted text.
                int color = !choice.enabled() ? pal.disabled() : choice.selected() ? pal.text() : pal.mutedText();
                com.cyvavio.ruilib.ui.UiPaint.radio(new com.cyvavio.ruilib.ui.UiContext(g, font,
                    com.cyvavio.ruilib.ui.UiTheme.DARK, mouseX, mouseY, g.guiWidth(), g.guiHeight()),
                    new com.cyvavio.ruilib.ui.Bounds(left, y, 8, 8), choice.selected(), hover, choice.enabled(), false);
                int labelLeft = left + 8 + 4;
                // The note may take up to half of the space after the radio marker, and the label
                // gets the rest minus a 6 px gap.
                String note = fit(font, choice.note(), (right - labelLeft) / 2);
                int noteW = font.width(note);
                g.drawString(font, fit(font, choice.label(), (right - labelLeft) - noteW - 6), labelLeft, y, color, false);
                g.drawString(font, note, right - noteW, y,
                    choice.enabled() ? pal.mutedText() : pal.disabled(), false);
                // A hit exists only when enabled; if only `secondary` is set, a left click on it
                // finds a null action and `click` returns false.
                if (choice.enabled() && (choice.action() != null || choice.secondary() != null)) {
                    hits.add(new Hit(left - 4, y - 1, right + 2, y + ROW - 1, choice.action(), choice.secondary()));
                }
                y += ROW;
            }
            case Stepper s -> {
                Bounds bounds = stepperBounds(left, right, y);
                var context = new com.cyvavio.ruilib.ui.UiContext(g, font,
                    com.cyvavio.ruilib.ui.UiTheme.DARK, (int) mouseX, (int) mouseY, g.guiWidth(), g.guiHeight());
                var geometry = com.cyvavio.ruilib.ui.Stepper.layout(font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                    bounds, Component.literal(s.label()), Component.literal(s.value()));
                com.cyvavio.ruilib.ui.Stepper.paint(context, bounds, Component.literal(s.label()),
                    Component.literal(s.value()), true, 0.0);
                // The minus and plus hits reach 3 px past each glyph horizontally, and the whole
                // row also acts as a wheel target.
                int hitExpansion = 3;
                hits.add(new Hit(geometry.minus().x() - hitExpansion, y - 1,
                    geometry.minus().right() + hitExpansion, y + ROW - 1, s.minus()));
                hits.add(new Hit(geometry.plus().x() - hitExpansion, y - 1,
                    geometry.plus().right() + hitExpansion, y + ROW - 1, s.plus()));
                scrolls.add(new Scroll(left - 4, y - 1, right + 3, y + ROW - 1, s.minus(), s.plus()));
                y += ROW;
            }
            case Buttons buttons -> {
                y += 4;
                int buttonGap = 4, count = buttons.labels().size();
                // Splits the width equally after 4 px gaps. Example: content width 130 with 3
                // buttons gives (130 - 8) / 3 = 40 px each, at left, left + 44 and left + 88. With
                // no labels nothing is drawn, but the row still takes its height.
                int buttonWidth = (contentWidth - buttonGap * (count - 1)) / Math.max(1, count);
                for (int i = 0; i < count; i++) {
                    int bx = left + i * (buttonWidth + buttonGap);
                    boolean hover = mouseX >= bx && mouseX < bx + buttonWidth
                            && mouseY >= y && mouseY < y + ROW + 3;
                    g.fill(bx, y, bx + buttonWidth, y + ROW + 3,
                        hover ? pal.buttonHover() : pal.button());
                    g.renderOutline(bx, y, buttonWidth, ROW + 3, pal.border());
                    String label = fit(font, buttons.labels().get(i), buttonWidth - 6);
                    g.drawString(font, label, bx + (buttonWidth - font.width(label)) / 2, y + 3, pal.text(), false);
                    hits.add(new Hit(bx, y, bx + buttonWidth, y + ROW + 3, buttons.actions().get(i)));
                }
                y += ROW + 5;
            }
            case Field field -> {
                String label = fit(font, field.label(), contentWidth / 3);
                g.drawString(font, label, left, y + 2, pal.mutedText(), false);
                // The input box starts after a third of the width plus 4 px, whether or not the
                // label uses it all.
                int fieldLeft = left + contentWidth / 3 + 4;
                var bounds = new com.cyvavio.ruilib.ui.Bounds(fieldLeft,
                    y - 1, right - fieldLeft, ROW + 2);
                var context = new com.cyvavio.ruilib.ui.UiContext(g, font, com.cyvavio.ruilib.ui.UiTheme.DARK,
                    (int) mouseX, (int) mouseY, g.guiWidth(), g.guiHeight());
                boolean fieldHover = bounds.contains(mouseX, mouseY);
                com.cyvavio.ruilib.ui.UiPaint.input(context, bounds, fieldHover, field.focused(), true);
                int textWidth = bounds.width() - 8;
                // The caret shows during every other 500 ms window.
                boolean caret = field.focused() && System.currentTimeMillis() / 500 % 2 == 0;
                if (field.value().isEmpty() && !field.focused()) {
                    g.drawString(font, fit(font, field.placeholder(), textWidth),
                        bounds.x() + 4, y + 2, pal.disabled(), false);
                } else {
                    // Keeps the tail of the value within the box so the end being typed stays
                    // visible, leaving 6 px for the caret.
                    String visible = font.plainSubstrByWidth(field.value(), textWidth - 6, true);
                    int textColor = field.invalid() ? pal.error() : pal.text();
                    g.drawString(font, visible, bounds.x() + 4, y + 2, textColor, false);
                    if (caret) {
                        g.drawString(font, "_", bounds.x() + 4 + font.width(visible),
                            y + 2, pal.text(), false);
                    }
                }
                if (field.focus() != null) {
                    hits.add(new Hit(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), field.focus()));
                }
                y += FIELD;
            }
            case Scrolled scrolled -> {
                // Inner lines draw at a right edge pulled in by 5 px when content overflows,
                // keeping them clear of the 2 px bar.
                int first = scrolled.first(), rows = scrolled.rows(), top = y;
                boolean overflow = rows > scrolled.visible();
                int textRight = overflow ? right - 5 : right;
                for (int i = first; i < first + scrolled.shown(); i++) {
                    String tooltip = scrolled.content().tooltips.get(i);
                    if (tooltip != null && mouseX >= left - 4 && mouseX < textRight + 2
                        && mouseY >= y - 1 && mouseY < y + ROW - 1) {
                        hoveredTooltip = tooltip;
                    }
                    y = drawLine(scrolled.content().lines.get(i), g, font, left, textRight, y, mouseX, mouseY, changes, hits, seenLabels);
                }
                if (overflow) {
                    int trackY = top - 1, trackHeight = y - top;
                    int thumbHeight = HudPanel.thumbHeight(trackHeight, rows, scrolled.visible());
                    // The thumb moves in proportion to the first visible row; `overflow`
                    // guarantees the divisor is positive. Example: a 55 px track with a 14 px
                    // thumb, 20 rows, 5 visible and first 15 puts the thumb at trackY + 41, flush
                    // with the bottom.
                    int thumbY = trackY + Math.round(((float) first * (trackHeight - thumbHeight)) / (rows - scrolled.visible()));
                    var bar = new ScrollBar(right - 2, trackY, right, trackY + trackHeight,
                        rows, scrolled.visible(), scrolled.scrollTo());
                    g.fill(right - 2, trackY, right, trackY + trackHeight, pal.divider());
                    g.fill(right - 2, thumbY, right, thumbY + thumbHeight,
                        bar.contains(mouseX, mouseY) ? pal.text() : pal.mutedText());
                    scrollBars.add(bar);
                    // Wheel `minus` moves the window one row down and `plus` one row up, each
                    // clamped to the valid range.
                    int last = rows - scrolled.visible();
                    scrolls.add(new Scroll(left - 4, trackY, right + 2, trackY + trackHeight,
                        () -> scrolled.scrollTo().accept(Math.min(last, first + 1)),
                        () -> scrolled.scrollTo().accept(Math.max(0, first - 1))));
                }
            }
            case Note note -> {
                g.drawString(font, fit(font, note.text(), contentWidth),
                    left, y, withAlpha(pal.mutedText(), 176), false);
                y += ROW;
            }
            case Items items -> {
                int slotLeft = left;
                // Labels and notes sit 5 px lower so they line up with the middle of the first 18
                // px slot row.
                int rowY = y + 5;
                if (!items.label().isEmpty()) {
                    String label = fit(font, items.label(), contentWidth / 3);
                    g.drawString(font, label, left, rowY, pal.mutedText(), false);
                    slotLeft = left + font.width(label) + 6;
                }
                int columns = itemColumns(items);
                for (int i = 0; i < items.slots().size(); i++) {
                    var slot = items.slots().get(i);
                    int x = slotLeft + (i % columns) * (SLOT + 1);
                    int slotY = y + (i / columns) * (SLOT + 1);
                    boolean hover = mouseX >= x && mouseX < x + SLOT && mouseY >= slotY && mouseY < slotY + SLOT;
                    // A background of 0 falls back to the button color; hovering blends it halfway
                    // toward the hover color.
                    int fillCol = slot.background() != 0 ? slot.background() : pal.button();
                    g.fill(x, slotY, x + SLOT, slotY + SLOT,
                        hover ? lerp(fillCol, pal.buttonHover(), 0.5F) : fillCol);
                    g.renderOutline(x, slotY, SLOT, SLOT, slot.selected() ? pal.text() : pal.border());
                    // The item is drawn 1 px inside the slot border.
                    if (!slot.stack().isEmpty()) g.renderItem(slot.stack(), x + 1, slotY + 1);
                    slotAreas.add(new SlotArea(x, slotY, x + SLOT, slotY + SLOT, slot));
                    if (slot.action() != null || slot.clear() != null) {
                        hits.add(new Hit(x, slotY, x + SLOT, slotY + SLOT, slot.action(), slot.clear()));
                    }
                    if (hover) {
                        // An empty slot shows its own tooltip text; a filled slot shows the item's
                        // hover name.
                        String tooltip = slot.stack().isEmpty() ? slot.tooltip() : slot.stack().getHoverName().getString();
                        if (tooltip != null && !tooltip.isEmpty()) hoveredTooltip = tooltip;
                    }
                }
                if (!items.note().isEmpty()) {
                    // The note is right-aligned in the space after the first row of slots.
                    int noteX = slotLeft + Math.min(columns, items.slots().size()) * (SLOT + 1) + 4;
                    String note = fit(font, items.note(), right - noteX);
                    g.drawString(font, note, right - font.width(note), rowY, items.noteColor(), false);
                }
                y += lineHeight(items);
            }
        }
        return y;
    }

    /**
     * Thumb length is the visible share of the track, never under 6 px. Example: a 55 px track
     * showing 5 of 20 rows gives round(13.75) = 14.
     */
    static int thumbHeight(int trackHeight, int rows, int visible) {
        return Math.max(6, Math.round(((float) trackHeight * visible) / Math.max(1, rows)));
    }

    private static Bounds stepperBounds(int left, int right, int y) {
        // One pixel above the line and ROW - 1 tall, matching the band that the row hits cover.
        return new Bounds(left, y - 1, right - left, ROW - 1);
    }

    /** A clickable rectangle: {@code action} left-clicks, {@code secondary} right-clicks. */
    public record Hit(int x0, int y0, int x1, int y1, Runnable action, Runnable secondary) {
        public Hit(int x0, int y0, int x1, int y1, Runnable action) {
            this(x0, y0, x1, y1, action, null);
        }

        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }

    /** Runs the left-click {@code action} of the first containing hit. */
    public static boolean click(List<Hit> hits, double x, double y) {
        return click(hits, x, y, 0);
    }

    /** Button-aware hit dispatch: 0 routes to {@code action}, 1 to {@code secondary}. */
    public static boolean click(List<Hit> hits, double x, double y, int button) {
        for (Hit hit : hits) {
            if (hit.contains(x, y)) {
                Runnable target = button == 1 ? hit.secondary() : button == 0 ? hit.action() : null;
                if (target == null) return false;
                target.run();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text unchanged when it fits, otherwise cuts it short enough for a trailing
     * ellipsis to fit within `maxWidth`; a non-positive width gives an empty string.
     */
    static String fit(Font font, String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ellipsis))) + ellipsis;
    }

    /**
     * Replaces the top byte with the low 8 bits of `alpha` and keeps the RGB bits.
     */
    public static int withAlpha(int argb, int alpha) {
        return (alpha & 0xFF) << 24 | (argb & 0x00FFFFFF);
    }

    /** Remembers each row's last value and answers each poll with how strongly a changed value
     * should still flash, fading to zero over {@link #HIGHLIGHT_MILLIS}. */
    public static final class Changes {
        private final Map<String, String> values = new HashMap<>();
        private final Map<String, Long> changedAt = new HashMap<>();
        /**
         * The first poll for a key stores its value and returns 0. A value different from the
         * stored one restarts the flash at 1, which falls linearly: 500 ms later it is 0.75. Once
         * it reaches 0 the timestamp is dropped, so later polls return 0 until the value changes
         * again.
         */
        float intensity(String label, String value) {
            long now = System.currentTimeMillis();
            String previous = values.put(label, value);
            if (previous != null && !previous.equals(value)) changedAt.put(label, now);
            Long changedTime = changedAt.get(label);
            if (changedTime == null) return 0;
            float intensity = 1 - (now - changedTime) / (float) HIGHLIGHT_MILLIS;
            if (intensity <= 0) changedAt.remove(label);
            return Math.max(0, intensity);
        }
    }

    /**
     * Blends each of the four 8-bit channels, alpha included, separately with rounding. Example:
     * 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF808080, since round(127.5) = 128. Amounts of 0 or
     * less return `from` unchanged.
     */
    static int lerp(int from, int to, float amount) {
        if (amount <= 0) return from;
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int source = (from >>> shift) & 0xFF, target = (to >>> shift) & 0xFF;
            result |= Math.round(source + (target - source) * amount) << shift;
        }
        return result;
    }
}

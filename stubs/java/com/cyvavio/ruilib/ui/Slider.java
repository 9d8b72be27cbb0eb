// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a horizontal value slider (min..max snapped to step) driven by click, drag and wheel.
package com.cyvavio.ruilib.ui;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class Slider extends UiComponent {
    private final double min;
    private final double max;
    private final double step;
    private final DoubleConsumer onChange;
    private double value;
    private boolean dragging;
    private int knobWidth = UiTheme.DARK.tokens().sliderKnobWidth();

    /**
     * @param step     values snap to min + k * step (0 or less means no snapping)
     * @param onChange called with the new value whenever the value changes
     */
    public Slider(double min, double max, double value, double step, DoubleConsumer onChange) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.step = step;
        this.onChange = onChange;
        this.value = normalize(value);
    }

    /** Snaps to the step and clamps to min..max; if the value changes, the callback runs. */
    public void setValue(double newValue) {
        double normalized = normalize(newValue);
        if (normalized == value) {
            return;
        }
        value = normalized;
        onChange.accept(value);
    }

    private double normalize(double raw) {
        double snapped = raw;
        if (step > 0) {
            snapped = min + Math.round((raw - min) / step) * step;
        }
        return Math.clamp(snapped, min, max);
    }

    /** The knob's left edge for the current value. */
    public int knobX() {
        Bounds b = bounds();
        double fraction = max > min ? (value - min) / (max - min) : 0;
        return b.x() + (int) Math.round(fraction * Math.max(0, b.width() - knobWidth));
    }

    /** The value the knob centre at {@code mouseX} stands for (before snapping). */
    private double valueAt(double mouseX) {
        Bounds b = bounds();
        double travel = Math.max(1, b.width() - knobWidth);
        double fraction = Math.clamp((mouseX - b.x() - knobWidth / 2.0) / travel, 0, 1);
        return min + fraction * (max - min);
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return 100;
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return theme.tokens().buttonMinimumHeight();
    }

    @Override
    public void layout(Font font, UiTheme theme, Bounds bounds) {
        knobWidth = theme.tokens().sliderKnobWidth();
        super.layout(font, theme, bounds);
    }

    @Override
    public void render(UiContext context) {
        Bounds b = bounds();
        UiPalette palette = context.palette();
        GuiGraphics g = context.graphics();
        Font font = context.font();
        boolean hover = dragging || context.hovered(b);
        g.fill(b.x(), b.y(), b.right(), b.bottom(), palette.button());
        int knob = knobX();
        g.fill(b.x() + 1, b.y() + 1, knob, b.bottom() - 1, (palette.accent() & 0x00FFFFFF) | 0x60000000);
        g.renderOutline(b.x(), b.y(), b.width(), b.height(), hover ? palette.accent() : palette.border());
        g.fill(knob, b.y(), knob + knobWidth, b.bottom(), hover ? palette.text() : palette.mutedText());
        String text = format(value);
        g.drawString(font, text, b.x() + (b.width() - font.width(text)) / 2,
                b.y() + (b.height() - font.lineHeight) / 2 + 1, palette.text(), false);
    }

    private String format(double v) {
        boolean whole = v == Math.rint(v) && (step <= 0 || step == Math.rint(step));
        return whole ? Long.toString(Math.round(v)) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        dragging = true;
        setValue(valueAt(mouseX));
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging || button != 0) {
            return false;
        }
        setValue(valueAt(mouseX));
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!dragging || button != 0) {
            return false;
        }
        dragging = false;
        return true;
    }

    /** The wheel moves one step (or 1/20 of the range without a step) up or down. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0 || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        double increment = step > 0 ? step : (max - min) / 20;
        setValue(value + Math.signum(scrollY) * increment);
        return true;
    }
}

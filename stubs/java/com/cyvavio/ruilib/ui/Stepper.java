// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a "label ... - value +" row, laid out and painted by static helpers.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Stepper {
    /** Where the parts of a stepper row go; every part spans the full row height. */
    public record Geometry(Bounds label, Bounds minus, Bounds value, Bounds plus) {
        /** Right edge of the (possibly shortened) label. */
        public int labelRight() {
            return label.right();
        }
    }

    /**
     * The label flush left; the minus glyph, the value and the plus glyph flush right, separated by
     * the theme's small gap. The label is cut short where it would reach the minus glyph.
     */
    public static Geometry layout(Font font, UiTheme theme, Bounds bounds, Component label, Component value) {
        int gap = theme.tokens().smallGap();
        int glyph = Math.max(font.width("-"), font.width("+")) + 2;
        int valueWidth = font.width(value.getString());
        int top = bounds.y();
        int height = bounds.height();
        Bounds plus = new Bounds(bounds.right() - glyph, top, glyph, height);
        Bounds valueBounds = new Bounds(plus.x() - gap - valueWidth, top, valueWidth, height);
        Bounds minus = new Bounds(valueBounds.x() - gap - glyph, top, glyph, height);
        int labelWidth = Math.max(0, Math.min(font.width(label.getString()), minus.x() - gap - bounds.x()));
        Bounds labelBounds = new Bounds(bounds.x(), top, labelWidth, height);
        return new Geometry(labelBounds, minus, valueBounds, plus);
    }

    /**
     * Paints the row laid out by {@link #layout}.
     *
     * @param enabled   disabled steppers paint in the disabled colour and show no hover
     * @param highlight 0..1, blends the value colour toward the warning colour (a recent change)
     */
    public static void paint(UiContext context, Bounds bounds, Component label, Component value,
            boolean enabled, double highlight) {
        Font font = context.font();
        GuiGraphics g = context.graphics();
        UiPalette palette = context.palette();
        Geometry geometry = layout(font, context.theme(), bounds, label, value);
        int textY = bounds.y() + (bounds.height() - font.lineHeight) / 2 + 1;

        String labelText = label.getString();
        if (font.width(labelText) > geometry.label().width()) {
            labelText = font.plainSubstrByWidth(labelText, geometry.label().width());
        }
        g.drawString(font, labelText, geometry.label().x(), textY,
                enabled ? palette.mutedText() : palette.disabled(), false);

        int valueColor = enabled ? blend(palette.text(), palette.warning(), highlight) : palette.disabled();
        g.drawString(font, value.getString(), geometry.value().x(), textY, valueColor, false);

        glyph(context, geometry.minus(), "-", enabled, textY);
        glyph(context, geometry.plus(), "+", enabled, textY);
    }

    private static void glyph(UiContext context, Bounds box, String text, boolean enabled, int textY) {
        Font font = context.font();
        UiPalette palette = context.palette();
        boolean hover = enabled && context.hovered(box);
        if (hover) {
            context.graphics().fill(box.x(), box.y(), box.right(), box.bottom(), palette.buttonHover());
        }
        int color = !enabled ? palette.disabled() : hover ? palette.text() : palette.accent();
        context.graphics().drawString(font, text, box.x() + (box.width() - font.width(text)) / 2, textY, color, false);
    }

    private static int blend(int from, int to, double amount) {
        double t = Math.clamp(amount, 0, 1);
        if (t == 0) {
            return from;
        }
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= (int) Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }
}

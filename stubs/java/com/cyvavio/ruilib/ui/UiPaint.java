// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: painters for control chrome drawn by code outside a component tree.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.GuiGraphics;

public final class UiPaint {
    /** A square radio marker: a frame, filled in the middle when selected. */
    public static void radio(UiContext context, Bounds bounds, boolean selected, boolean hovered,
            boolean enabled, boolean focused) {
        UiPalette palette = context.palette();
        GuiGraphics g = context.graphics();
        int frame = !enabled ? palette.disabled()
                : focused ? palette.accent()
                : hovered ? palette.text() : palette.border();
        g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), palette.button());
        g.renderOutline(bounds.x(), bounds.y(), bounds.width(), bounds.height(), frame);
        if (selected) {
            Bounds dot = bounds.inset(Insets.all(2));
            g.fill(dot.x(), dot.y(), dot.right(), dot.bottom(), enabled ? palette.accent() : palette.disabled());
        }
    }

    /** A text input's box: a dark fill with a frame that shows hover and focus. */
    public static void input(UiContext context, Bounds bounds, boolean hovered, boolean focused, boolean enabled) {
        UiPalette palette = context.palette();
        GuiGraphics g = context.graphics();
        int frame = !enabled ? palette.disabled()
                : focused ? palette.accent()
                : hovered ? palette.mutedText() : palette.border();
        g.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), enabled ? palette.panel() : palette.button());
        g.renderOutline(bounds.x(), bounds.y(), bounds.width(), bounds.height(), frame);
    }
}

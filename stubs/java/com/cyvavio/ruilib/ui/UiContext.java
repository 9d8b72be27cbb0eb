// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: what a component paints with (graphics, font, theme, mouse, screen size, time).
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public record UiContext(GuiGraphics graphics, Font font, UiTheme theme, double mouseX, double mouseY,
        int screenWidth, int screenHeight, long timeNanos) {
    /** The form without a time stamp: takes the current {@link System#nanoTime()}. */
    public UiContext(GuiGraphics graphics, Font font, UiTheme theme, double mouseX, double mouseY,
            int screenWidth, int screenHeight) {
        this(graphics, font, theme, mouseX, mouseY, screenWidth, screenHeight, System.nanoTime());
    }

    public UiPalette palette() {
        return theme.palette();
    }

    public boolean hovered(Bounds bounds) {
        return bounds.contains(mouseX, mouseY);
    }
}

// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a small (i) icon carrying a hint text (the caller shows the hint as a tooltip on hover).
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class InfoBox extends UiComponent {
    private static final int SIZE = 9;
    private final Component text;

    public InfoBox(Component text) {
        this.text = text;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return SIZE;
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return SIZE;
    }

    @Override
    public void render(UiContext context) {
        Bounds b = bounds();
        GuiGraphics g = context.graphics();
        Font font = context.font();
        int color = context.hovered(b) ? context.palette().text() : context.palette().mutedText();
        g.renderOutline(b.x(), b.y(), b.width(), b.height(), color);
        g.drawString(font, "i", b.x() + (b.width() - font.width("i")) / 2 + 1,
                b.y() + (b.height() - font.lineHeight) / 2 + 1, color, false);
    }
}

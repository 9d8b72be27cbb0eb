// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: one line of text.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class Label extends UiComponent {
    private final Component text;

    public Label(Component text) {
        this.text = text;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return font.width(text.getString());
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return font.lineHeight;
    }

    @Override
    public void render(UiContext context) {
        Bounds b = bounds();
        int y = b.y() + (b.height() - context.font().lineHeight) / 2;
        context.graphics().drawString(context.font(), text.getString(), b.x(), y, context.palette().text(), false);
    }
}

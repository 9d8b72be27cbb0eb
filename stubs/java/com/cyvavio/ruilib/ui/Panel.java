// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a framed, filled container holding one content component inside a padding.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class Panel extends UiContainer {
    private final UiComponent content;

    public Panel(UiComponent content) {
        this.content = content;
        children.add(content);
    }

    public UiComponent content() {
        return content;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return content.preferredWidth(font, theme) + 2 * theme.tokens().panelPadding();
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return content.preferredHeight(font, theme) + 2 * theme.tokens().panelPadding();
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme, Bounds bounds) {
        content.layout(font, theme, bounds.inset(Insets.all(theme.tokens().panelPadding())));
    }

    @Override
    public void render(UiContext context) {
        Bounds b = bounds();
        GuiGraphics g = context.graphics();
        g.fill(b.x(), b.y(), b.right(), b.bottom(), context.palette().panel());
        g.renderOutline(b.x(), b.y(), b.width(), b.height(), context.palette().border());
        super.render(context);
    }
}

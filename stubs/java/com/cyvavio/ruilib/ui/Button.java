// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a labelled button that runs its action on a left click.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Button extends UiComponent {
    private final Component label;
    private final Runnable action;

    public Button(Component label, Runnable action) {
        this.label = label;
        this.action = action;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return font.width(label.getString()) + 2 * theme.tokens().buttonPadding();
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return Math.max(theme.tokens().buttonMinimumHeight(), font.lineHeight + 4);
    }

    @Override
    public void render(UiContext context) {
        Bounds b = bounds();
        UiPalette palette = context.palette();
        GuiGraphics g = context.graphics();
        Font font = context.font();
        g.fill(b.x(), b.y(), b.right(), b.bottom(), context.hovered(b) ? palette.buttonHover() : palette.button());
        g.renderOutline(b.x(), b.y(), b.width(), b.height(), palette.border());
        String text = label.getString();
        g.drawString(font, text, b.x() + (b.width() - font.width(text)) / 2,
                b.y() + (b.height() - font.lineHeight) / 2 + 1, palette.text(), false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !bounds().contains(mouseX, mouseY)) {
            return false;
        }
        action.run();
        return true;
    }
}

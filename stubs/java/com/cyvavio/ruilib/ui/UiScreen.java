// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a Minecraft Screen that lays out, paints and routes mouse input to a component tree.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UiScreen extends Screen {
    private final UiComponent root;
    private final UiTheme theme;

    public UiScreen(Component title, UiComponent root, UiTheme theme) {
        super(title);
        this.root = root;
        this.theme = theme;
    }

    public UiComponent root() {
        return root;
    }

    /** Lays the tree out in the whole screen; runs on every init (open and resize) and every frame. */
    protected void layoutRoot() {
        root.layout(font, theme, new Bounds(0, 0, width, height));
    }

    @Override
    protected void init() {
        super.init();
        layoutRoot();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        layoutRoot();
        root.render(new UiContext(graphics, font, theme, mouseX, mouseY, width, height));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return root.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return root.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return root.mouseDragged(mouseX, mouseY, button, dragX, dragY)
                || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return root.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}

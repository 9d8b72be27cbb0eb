// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: base of every component (preferred size, layout bounds, painting, mouse input).
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public abstract class UiComponent {
    private int preferredWidth = -1;
    private int preferredHeight = -1;
    private Bounds bounds = new Bounds(0, 0, 0, 0);

    /** Fixes the size a container gives this component (a STRETCH alignment may still widen it). */
    public UiComponent setPreferredSize(int width, int height) {
        this.preferredWidth = width;
        this.preferredHeight = height;
        return this;
    }

    public int preferredWidth(Font font, UiTheme theme) {
        return preferredWidth >= 0 ? preferredWidth : measureWidth(font, theme);
    }

    public int preferredHeight(Font font, UiTheme theme) {
        return preferredHeight >= 0 ? preferredHeight : measureHeight(font, theme);
    }

    /** The width this component wants when no preferred size was set. */
    protected abstract int measureWidth(Font font, UiTheme theme);

    /** The height this component wants when no preferred size was set. */
    protected abstract int measureHeight(Font font, UiTheme theme);

    /** Places this component (and its children) in {@code bounds}. */
    public void layout(Font font, UiTheme theme, Bounds bounds) {
        this.bounds = bounds;
        layoutChildren(font, theme, bounds);
    }

    protected void layoutChildren(Font font, UiTheme theme, Bounds bounds) {
    }

    /** Where the last layout placed this component. */
    public Bounds bounds() {
        return bounds;
    }

    public abstract void render(UiContext context);

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
}

// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: a thin rule separating groups of content.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public final class Divider extends UiComponent {
    public enum Orientation {
        HORIZONTAL
    }

    private final Orientation orientation;
    private final int thickness;
    private final Integer color;
    private final Insets insets;

    /**
     * @param thickness line thickness in pixels
     * @param color     ARGB colour, or null for the theme's divider colour
     * @param insets    space kept free around the line inside the divider's bounds (null = none)
     */
    public Divider(Orientation orientation, int thickness, Integer color, Insets insets) {
        this.orientation = orientation;
        this.thickness = Math.max(1, thickness);
        this.color = color;
        this.insets = insets == null ? Insets.NONE : insets;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return insets.horizontal();
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return thickness + insets.vertical();
    }

    /** The painted line: the bounds minus the insets, {@code thickness} high. */
    public Bounds line() {
        Bounds inner = bounds().inset(insets);
        return new Bounds(inner.x(), inner.y(), inner.width(), thickness);
    }

    @Override
    public void render(UiContext context) {
        Bounds line = line();
        int argb = color != null ? color : context.palette().divider();
        context.graphics().fill(line.x(), line.y(), line.right(), line.bottom(), argb);
    }
}

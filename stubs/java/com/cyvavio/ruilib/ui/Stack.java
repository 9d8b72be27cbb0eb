// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: children layered over each other, each aligned in the whole area.
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

public final class Stack extends UiContainer {
    private final Alignment horizontalAlignment;
    private final Alignment verticalAlignment;

    public Stack(Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
    }

    public Stack add(UiComponent child) {
        children.add(child);
        return this;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        int max = 0;
        for (UiComponent child : children) {
            max = Math.max(max, child.preferredWidth(font, theme));
        }
        return max;
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        int max = 0;
        for (UiComponent child : children) {
            max = Math.max(max, child.preferredHeight(font, theme));
        }
        return max;
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme, Bounds bounds) {
        for (UiComponent child : children) {
            int width = horizontalAlignment == Alignment.STRETCH ? bounds.width() : child.preferredWidth(font, theme);
            int height = verticalAlignment == Alignment.STRETCH ? bounds.height() : child.preferredHeight(font, theme);
            child.layout(font, theme, new Bounds(
                    bounds.x() + horizontalAlignment.offset(bounds.width(), width),
                    bounds.y() + verticalAlignment.offset(bounds.height(), height),
                    width, height));
        }
    }
}

// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: shared code of Column and Row (children in a line with a gap).
package com.cyvavio.ruilib.ui;

import net.minecraft.client.gui.Font;

abstract class LinearLayout extends UiContainer {
    private final boolean vertical;
    private final int gap;
    private final Alignment mainAlignment;
    private final Alignment crossAlignment;

    LinearLayout(boolean vertical, int gap, Alignment mainAlignment, Alignment crossAlignment) {
        this.vertical = vertical;
        this.gap = gap;
        this.mainAlignment = mainAlignment;
        this.crossAlignment = crossAlignment;
    }

    private int mainSize(UiComponent child, Font font, UiTheme theme) {
        return vertical ? child.preferredHeight(font, theme) : child.preferredWidth(font, theme);
    }

    private int crossSize(UiComponent child, Font font, UiTheme theme) {
        return vertical ? child.preferredWidth(font, theme) : child.preferredHeight(font, theme);
    }

    private int mainTotal(Font font, UiTheme theme) {
        int total = 0;
        for (UiComponent child : children) {
            total += mainSize(child, font, theme);
        }
        return total + gap * Math.max(0, children.size() - 1);
    }

    private int crossMax(Font font, UiTheme theme) {
        int max = 0;
        for (UiComponent child : children) {
            max = Math.max(max, crossSize(child, font, theme));
        }
        return max;
    }

    @Override
    protected int measureWidth(Font font, UiTheme theme) {
        return vertical ? crossMax(font, theme) : mainTotal(font, theme);
    }

    @Override
    protected int measureHeight(Font font, UiTheme theme) {
        return vertical ? mainTotal(font, theme) : crossMax(font, theme);
    }

    @Override
    protected void layoutChildren(Font font, UiTheme theme, Bounds bounds) {
        int mainSpace = vertical ? bounds.height() : bounds.width();
        int crossSpace = vertical ? bounds.width() : bounds.height();
        int position = mainAlignment.offset(mainSpace, mainTotal(font, theme));
        for (UiComponent child : children) {
            int main = mainSize(child, font, theme);
            int cross = crossAlignment == Alignment.STRETCH ? crossSpace : crossSize(child, font, theme);
            int crossPosition = crossAlignment.offset(crossSpace, cross);
            Bounds childBounds = vertical
                    ? new Bounds(bounds.x() + crossPosition, bounds.y() + position, cross, main)
                    : new Bounds(bounds.x() + position, bounds.y() + crossPosition, main, cross);
            child.layout(font, theme, childBounds);
            position += main + gap;
        }
    }
}

// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: children stacked top to bottom with a gap.
package com.cyvavio.ruilib.ui;

public final class Column extends LinearLayout {
    /**
     * @param gap                 pixels between children
     * @param verticalAlignment   where the children sit vertically as a group
     * @param horizontalAlignment how each child sits across the column (STRETCH = full width)
     */
    public Column(int gap, Alignment verticalAlignment, Alignment horizontalAlignment) {
        super(true, gap, verticalAlignment, horizontalAlignment);
    }

    public Column add(UiComponent child) {
        children.add(child);
        return this;
    }
}

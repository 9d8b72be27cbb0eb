// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: children placed left to right with a gap.
package com.cyvavio.ruilib.ui;

public final class Row extends LinearLayout {
    /**
     * @param gap                 pixels between children
     * @param horizontalAlignment where the children sit horizontally as a group
     * @param verticalAlignment   how each child sits across the row (STRETCH = full height)
     */
    public Row(int gap, Alignment horizontalAlignment, Alignment verticalAlignment) {
        super(false, gap, horizontalAlignment, verticalAlignment);
    }

    public Row add(UiComponent child) {
        children.add(child);
        return this;
    }
}

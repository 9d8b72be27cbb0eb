// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: how a container places children on an axis.
package com.cyvavio.ruilib.ui;

public enum Alignment {
    /** At the start (left or top) of the axis. */
    START,
    /** Centred on the axis. */
    CENTER,
    /** Filling the axis (on a container's main axis this acts like START). */
    STRETCH;

    /** Offset of an item of {@code size} placed in {@code space}; STRETCH and START start at 0. */
    int offset(int space, int size) {
        return this == CENTER ? (space - size) / 2 : 0;
    }
}

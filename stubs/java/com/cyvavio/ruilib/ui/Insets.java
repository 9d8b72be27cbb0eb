// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: space kept free on each side of a rectangle.
package com.cyvavio.ruilib.ui;

public record Insets(int top, int right, int bottom, int left) {
    public static final Insets NONE = new Insets(0, 0, 0, 0);

    /** {@code horizontal} on the left and right, {@code vertical} on the top and bottom. */
    public static Insets symmetric(int horizontal, int vertical) {
        return new Insets(vertical, horizontal, vertical, horizontal);
    }

    public static Insets all(int size) {
        return new Insets(size, size, size, size);
    }

    public int horizontal() {
        return left + right;
    }

    public int vertical() {
        return top + bottom;
    }
}

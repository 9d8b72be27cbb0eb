// Stand-in replacement of the UI library (com.cyvavio.ruilib.ui), written from its callers: an integer screen rectangle.
package com.cyvavio.ruilib.ui;

public record Bounds(int x, int y, int width, int height) {
    public Bounds {
        width = Math.max(0, width);
        height = Math.max(0, height);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    /** Half-open test: the right and bottom edges are outside. */
    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }

    /** The rectangle shrunk by the insets on each side. */
    public Bounds inset(Insets insets) {
        return new Bounds(x + insets.left(), y + insets.top(),
                width - insets.left() - insets.right(), height - insets.top() - insets.bottom());
    }
}

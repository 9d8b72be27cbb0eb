package com.cyvavio.aeronauticsflybyinstruments.client;

/// Fits the [HudPanel]'s fixed shape into the screen. The panel never reflows: it scales down whole, to a minimum, and only when even that does not fit does it scroll.
record HudViewport(float scale, int x, int y, int width, int height, int scroll, int maxScroll) {
    /// Room kept between the panel and the screen edge.
    static final int MARGIN = 2;
    /// The smallest the panel is drawn before scrolling takes over instead.
    static final float MIN_SCALE = 0.85f;

    static HudViewport fit(int screenWidth, int screenHeight, int panelWidth, int panelHeight, int scroll) {
        // Tall panels scale first, and only scroll once the minimum scale is reached.
        float scale = panelHeight <= screenHeight ? 1 : Math.max(MIN_SCALE, (float) (screenHeight - MARGIN * 2) / panelHeight);
        int drawnWidth = Math.round(panelWidth * scale);
        int drawnHeight = Math.round(panelHeight * scale);
        // Width is never scaled to fit, so x goes negative when the panel is wider than the
        // screen.
        int x = (screenWidth - drawnWidth) / 2;
        if (drawnHeight <= screenHeight)
            return new HudViewport(scale, x, (screenHeight - drawnHeight) / 2, drawnWidth, drawnHeight, 0, 0);

        int maxScroll = drawnHeight + MARGIN * 2 - screenHeight;
        int clamped = Math.clamp(scroll, 0, maxScroll);
        // The panel top moves up by the scroll, starting from MARGIN.
        return new HudViewport(scale, x, MARGIN - clamped, drawnWidth, drawnHeight, clamped, maxScroll);
    }

    /// Screen coordinate back into panel coordinates, where the [HudPanel]'s own measurements live.
    double localX(double screenX) {
        return (screenX - x) / scale;
    }

    double localY(double screenY) {
        return (screenY - y) / scale;
    }
}

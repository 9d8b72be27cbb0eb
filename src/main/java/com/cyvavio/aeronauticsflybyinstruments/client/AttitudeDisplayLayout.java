/*
 * Builds the attitude indicator as a series of convex polygons sent to a Canvas. A panel fills the
 * canvas first. Unless there is no data, a clipped view above a split line then gets the sky and
 * ground horizon with its pitch ladder, the bank scale and pointer, and the fixed aircraft symbol.
 * The altitude and speed band is drawn below that line. The larger tape fill in the state raises
 * the split, and everything above it passes through a Clip so rotated shapes stay inside. Every
 * shape goes through quad or tri, which refill one shared scratch array, so a Canvas must use the
 * coordinates before its polygon call returns.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import java.util.Map;

/**
 * Attitude indicator layout in canvas coordinates: x right, y up, centre at
 * (0, 0). The horizon is rotated and clipped by the state; text uses the
 * bitmap glyph set below. Altitude and speed readings sit in a band at the
 * bottom.
 */
final class AttitudeDisplayLayout {
    /**
     * Half the canvas side, so the canvas spans -6..6 on both axes.
     */
    static final float HALF = 6f;
    /**
     * Line width and base unit for the symbol sizes.
     */
    static final float DP = 0.25f;
    /**
     * Band height at a tape fill of 1; a fill of 0.4 gives a 1.0-unit band.
     */
    static final float BAND_HEIGHT = 2.5f;
    /**
     * Size of one glyph pixel: a 7-row digit is 1.3125 units tall, and a 5-row unit glyph is 0.625
     * tall.
     */
    static final float NUMBER_PIXEL = 0.1875f;
    static final float UNIT_PIXEL = 0.125f;

    /**
     * Ten degrees of pitch move the horizon 2.5 units.
     */
    static final float PITCH_UNITS_PER_DEGREE = 0.25f;
    /**
     * Outer radius of the bank ticks, and the apex of the fixed top index.
     */
    static final float BANK_RADIUS = 3.75f;

    /**
     * Colours are plain 0xRRGGBB values with no alpha channel.
     */
    static final int SKY = 0x9FB0E8, GROUND = 0x876438, MARK = 0x2B2D33;
    /** Night blend targets. */
    static final int SKY_NIGHT = 0x464C5F, GROUND_NIGHT = 0x3B2814;
    static final int MARK_NIGHT = 0xF6EDD8, CREAM = 0xF6EDD8;
    static final int BRASS = 0xE4B763, OUTLINE = 0x2B2D33, PANEL = 0x333846;
    static final int MUTED = 0x8A90A6, AMBER = 0xF7CB6C, RED = 0xE02020;

    private AttitudeDisplayLayout() {
    }

    static void build(Canvas out, AttitudeDisplayState s) {
        build(out, s, 0f);
    }

    /** {@code night} 0 = day .. 1 = night; blends the palette. */
    static void build(Canvas out, AttitudeDisplayState s, float night) {
        // The panel covers the full 12x12 canvas, so later shapes draw over it; with NO_DATA only
        // this and the red flag appear.
        rect(out, PANEL, -HALF, -HALF, HALF, HALF);
        if (s.status() == AttitudeDisplayState.Status.NO_DATA) {
            text(out, "ATT", 0, 0, 0.5f, RED, 0, 0, 0);
            return;
        }
        float t = Math.max(0f, Math.min(1f, night));
        // Sky and ground blend smoothly with t, while the marks switch at the halfway point.
        int sky = mix(SKY, SKY_NIGHT, t);
        int ground = mix(GROUND, GROUND_NIGHT, t);
        int mark = t < 0.5f ? MARK : MARK_NIGHT; // night horizon lines flip to light

        // With tape fills 1 and 0.5 the larger is 1, so split = -6 + 2.5 = -3.5; the view spans y
        // -3.5..6 and the sphere centre sits at 1.25. With both fills 0, split is -6 and the
        // centre is 0.
        float split = -HALF + Math.max(s.altitudeTape(), s.speedTape()) * BAND_HEIGHT;
        float sphereCy = (split + HALF) / 2f;
        Clip view = new Clip(out, -HALF, split, HALF, HALF);

        // Order gives the layering: the horizon first, then the bank marks and the aircraft on
        // top; the band goes to the unclipped canvas.
        horizon(view, s, sphereCy, split, sky, ground, mark);
        bankScale(view, s.rollDegrees(), sphereCy, mark);
        aircraft(view, sphereCy);
        band(out, s);

        // Degraded flag: a panel box 2.25 tall and 5 wide, centred 1.375 above the split, with an
        // amber ATT whose 7 rows at DP are 1.75 units tall.
        if (s.status() == AttitudeDisplayState.Status.DEGRADED) {
            float by = split + 1.375f;
            rect(view, PANEL, -BAND_HEIGHT, by - 1.125f, BAND_HEIGHT, by + 1.125f);
            text(view, "ATT", 0, by, DP, AMBER, 0, 0, 0);
        }
    }

    /**
     * Interpolates each 8-bit channel linearly; halfway between channels 0x00 and 0xFF gives
     * round(127.5) = 128. Only the low 24 bits are kept. The early returns give the endpoints
     * exactly for any t outside 0..1.
     */
    static int mix(int a, int b, float t) {
        if (t <= 0f) return a;
        if (t >= 1f) return b;
        int r = Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int g = Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int bl = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    // --- attitude body -----------------------------------------------------

    private static void horizon(Clip view, AttitudeDisplayState s, float cy,
                                float yMin, int sky, int ground, int mark) {
        // The wing axis is (cos, sin) of the roll, and local up is that axis turned 90 degrees; at
        // roll 90 the wings point straight up.
        double rr = Math.toRadians(s.rollDegrees());
        float rx = (float) Math.cos(rr), ry = (float) Math.sin(rr); // along the wings
        float ux = -ry, uy = rx;                                    // local up
        // Nose-up pitch moves the horizon down along local up: pitch 10 gives an offset of -2.5.
        float off = (float) (-s.pitchDegrees() * PITCH_UNITS_PER_DEGREE);
        float px = ux * off, py = cy + uy * off;
        // The 30-unit extent far exceeds the canvas diagonal, so the ground quad and the horizon
        // line cover the view at any roll before clipping.
        float f = HALF * 5f;
        // Unbounded rotated planes; the clip bounds them to the view.
        rect(view, sky, -HALF, yMin, HALF, HALF);
        // The ground runs from the horizon line a distance f downward along local up.
        quad(view, ground,
                px - rx * f, py - ry * f, px + rx * f, py + ry * f,
                px + rx * f - ux * f, py + ry * f - uy * f,
                px - rx * f - ux * f, py - ry * f - uy * f);
        // Drawn after the ground so the horizon line stays on top.
        line(view, mark, px - rx * f, py - ry * f, px + rx * f, py + ry * f, DP);

        // Pitch ladder: a dash every 10 degrees moving with pitch, longer at
        // multiples of 20; clipped to a window around the centre.
        Clip window = new Clip(view, -1.75f, cy - 2.75f, 1.75f, cy + 2.75f);
        // Covers pitch ±15 degrees rounded outward to tens and held within ±90; at pitch 6 this
        // gives -10..30. Each dash then passes through the window clip and the view clip.
        int from = (int) Math.max(-90, Math.floor((s.pitchDegrees() - 15) / 10) * 10);
        int to = (int) Math.min(90, Math.ceil((s.pitchDegrees() + 15) / 10) * 10);
        for (int d = from; d <= to; d += 10) {
            // Zero is skipped because the horizon line already marks it.
            if (d == 0) continue;
            float dx = px + ux * d * PITCH_UNITS_PER_DEGREE;
            float dy = py + uy * d * PITCH_UNITS_PER_DEGREE;
            // Half-length 1.5 at multiples of 20 and 1.0 otherwise; Java's remainder keeps -20 %
            // 20 at 0, so negative multiples also get the long dash.
            float half = (d % 20 == 0 ? 6 : 4) * DP;
            line(window, mark, dx - rx * half, dy - ry * half, dx + rx * half, dy + ry * half, DP);
        }
    }

    /**
     * Tick angles measured from straight up, drawn on both sides.
     */
    private static final int[] BANK_MARKS = {30, 60};

    private static void bankScale(Clip view, double rollDegrees, float cy, int mark) {
        for (int d : BANK_MARKS) {
            for (int side = -1; side <= 1; side += 2) {
                // The sine gives x and the cosine gives y, so angle 0 points straight up from the
                // centre; each tick runs from radius 3.25 to 3.75.
                double a = Math.toRadians(side * d);
                float sn = (float) Math.sin(a), cs = (float) Math.cos(a);
                float r1 = 3.25f, r2 = BANK_RADIUS;
                line(view, mark, sn * r1, cy + cs * r1, sn * r2, cy + cs * r2, DP);
            }
        }
        // Fixed index at the top plus a pointer that turns against the roll.
        tri(view, mark, 0, cy + BANK_RADIUS, -0.375f, cy + BANK_RADIUS + 0.5f,
                0.375f, cy + BANK_RADIUS + 0.5f);
        // At roll 30 the angle is -30 degrees, so the pointer tip sits at x = -1.75, left of the
        // top index.
        double ra = -Math.toRadians(rollDegrees);
        float px = (float) Math.sin(ra), py = (float) Math.cos(ra);
        // Unit vector across the pointer, used to spread its base.
        float ix = py, iy = -px;
        // Tip at radius 3.5 and base at 3.0, so it points outward; at roll 0 it stops 0.25 short
        // of the fixed index, which points inward from 4.25 to 3.75.
        float r = 3.5f, wa = 0.375f, wb = 3.0f;
        tri(view, mark, px * r, cy + py * r, px * wb - ix * wa, cy + py * wb - iy * wa,
                px * wb + ix * wa, cy + py * wb + iy * wa);
    }

    private static void aircraft(Clip view, float cy) {
        // Fixed brass symbol with a dark outline: centre dot, plus a wing and a
        // dropped inner segment on each side.
        symbol(view, cy, DP, OUTLINE);
        // The outline pass is grown by DP on every side, so the brass copy drawn over it leaves a
        // dark rim of that width.
        symbol(view, cy, 0f, BRASS);
    }

    private static void symbol(Clip view, float cy, float grow, int color) {
        for (int side = -1; side <= 1; side += 2) {
            // For side +1: the wing spans x 1.0..2.75 at y cy±0.25, and the dropped segment spans
            // x 1.0..1.5 from cy-0.75 to cy+0.25. Min and max keep the rectangles ordered when
            // side -1 makes the values negative.
            float tip = side * 11 * DP, inner = side * 4 * DP, drop = side * 6 * DP;
            rect(view, color, Math.min(tip, inner) - grow, cy - DP - grow,
                    Math.max(tip, inner) + grow, cy + DP + grow);
            rect(view, color, Math.min(drop, inner) - grow, cy - 3 * DP - grow,
                    Math.max(drop, inner) + grow, cy + DP + grow);
        }
        // Centre dot, 0.5 units square.
        rect(view, color, -DP - grow, cy - DP - grow, DP + grow, cy + DP + grow);
    }

    // --- block-band altitude/speed ----------------------------------------

    private static void band(Canvas out, AttitudeDisplayState s) {
        // These are fill fractions of BAND_HEIGHT, not readings; a fill of 0 hides that reading.
        float alt = s.altitudeTape(), spd = s.speedTape();
        String speedFigures = speedFigures(s.speed());
        String aglFigures = figures(s.aglBlocks());
        // Each reading gets its own slot clipped to its fill, so a fill below 1 hides the reading
        // from the top down.
        if (spd > 0 && alt > 0) {
            // Speed on the left, altitude on the right, a divider between them.
            reading(slot(out, spd), speedFigures, "b/s", -5.5f, slotY(spd), -1);
            reading(slot(out, alt), aglFigures, "b", 5.5f, slotY(alt), 1);
            // The divider uses the smaller fill so it stays inside both slots.
            float overlap = Math.min(alt, spd);
            rect(slot(out, overlap), MUTED, -0.125f, slotY(overlap) - 0.625f,
                    0.125f, slotY(overlap) + 0.625f);
        } else if (alt > 0) {
            // With a single reading, the label sits on the left and the figures and unit on the
            // right.
            labelled(out, "AGL", aglFigures, "b", alt);
        } else if (spd > 0) {
            labelled(out, "SPD", speedFigures, "b/s", spd);
        }
    }

    /** Whole blocks clamped to 0..999; NaN shows dashes. */
    private static String figures(double blocks) {
        // Rounds before clamping: 1234.6 shows 999 and -3 shows 0.
        return Double.isNaN(blocks) ? "---"
                : Integer.toString((int) Math.max(0, Math.min(999, Math.round(blocks))));
    }

    /** Signed speed rounded and clamped to -999..999; NaN shows dashes. */
    static String speedFigures(double speed) {
        // Math.round rounds halves up: 12.5 shows 13, -12.5 shows -12, and -1000.4 shows -999.
        return Double.isNaN(speed) ? "---"
                : Integer.toString((int) Math.max(-999, Math.min(999, Math.round(speed))));
    }

    private static void labelled(Canvas out, String name, String figures,
                                 String unit, float fill) {
        // The label and the reading share one clip.
        Clip b = slot(out, fill);
        text(b, name, -5.5f, slotY(fill), NUMBER_PIXEL, MUTED, 0, -1, 0);
        reading(b, figures, unit, 5.5f, slotY(fill), 1);
    }

    /** Number followed by its unit; a right-aligned reading ends at x. */
    private static void reading(Canvas c, String figures, String unit, float x,
                                float y, int align) {
        // Right alignment shifts the number left by its width, the gap and the unit's width. For
        // "150" and "b" at 5.5: widths 17 × 0.1875 = 3.1875 and 3 × 0.125 = 0.375, so the number
        // starts at 5.5 - 3.1875 - 0.25 - 0.375 = 1.6875.
        float gap = DP, numberWidth = textWidth(figures, NUMBER_PIXEL);
        float numberX = align < 0 ? x : x - numberWidth - gap - textWidth(unit, UNIT_PIXEL);
        text(c, figures, numberX, y, NUMBER_PIXEL, CREAM, 0, -1, 0);
        // Align the unit's lower edge with the number's lower edge.
        float unitTop = y - NUMBER_PIXEL * Glyphs.HEIGHT / 2f;
        float unitBaseline = unitTop + UNIT_PIXEL * Glyphs.UNIT_HEIGHT / 2f;
        text(c, unit, numberX + numberWidth + gap, unitBaseline, UNIT_PIXEL, MUTED, 0, -1, 0);
    }

    /**
     * Clip from the canvas bottom up to fill × BAND_HEIGHT; a fill of 0 gives an empty rectangle
     * that Clip drops.
     */
    private static Clip slot(Canvas out, float fill) {
        return new Clip(out, -HALF, -HALF, HALF, -HALF + fill * BAND_HEIGHT);
    }

    /** Vertical centre of the top band of a slot. */
    private static float slotY(float fill) {
        // The 1.25 is half of BAND_HEIGHT: at fill 1 the reading is centred at -4.75, and at fill
        // 0.5 it sits at -6 with its lower half clipped.
        return -HALF + fill * BAND_HEIGHT - 1.25f;
    }

    // --- polygon primitives -----------------------------------------------

    private static final float[] Q = new float[8];

    /**
     * Q is shared scratch that every call overwrites; the canvas receives Q itself, not a copy.
     */
    static void quad(Canvas c, int color, float x1, float y1, float x2, float y2,
                     float x3, float y3, float x4, float y4) {
        Q[0] = x1; Q[1] = y1; Q[2] = x2; Q[3] = y2; Q[4] = x3; Q[5] = y3; Q[6] = x4; Q[7] = y4;
        c.polygon(color, Q, 4);
    }

    static void tri(Canvas c, int color, float x1, float y1, float x2, float y2, float x3, float y3) {
        Q[0] = x1; Q[1] = y1; Q[2] = x2; Q[3] = y2; Q[4] = x3; Q[5] = y3;
        c.polygon(color, Q, 3);
    }

    /**
     * The corners run counter-clockwise when x1 < x2 and y1 < y2, with y pointing up.
     */
    static void rect(Canvas c, int color, float x1, float y1, float x2, float y2) {
        quad(c, color, x1, y1, x2, y1, x2, y2, x1, y2);
    }

    /**
     * Offsets both ends by half the width along the normal: a horizontal line of width 0.25
     * becomes a quad at y ±0.125. A near-zero length is skipped before the division by len.
     */
    static void line(Canvas c, int color, float x1, float y1, float x2, float y2, float width) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1e-5f) return;
        float nx = -dy / len * width / 2f, ny = dx / len * width / 2f;
        quad(c, color, x1 + nx, y1 + ny, x1 - nx, y1 - ny, x2 - nx, y2 - ny, x2 + nx, y2 + ny);
    }

    // --- glyphs ------------------------------------------------------------

    /** Pixel width without the trailing inter-glyph gap, in canvas units. */
    static float textWidth(String s, float pixel) {
        // Starts at -1 so the gap after the last glyph is not counted. "b/s" gives -1 + 3 × 4 = 11
        // pixels, and an empty string gives 0. Unknown characters count as WIDTH.
        int units = -1;
        for (int i = 0; i < s.length(); i++) {
            String[] rows = Glyphs.rows(s.charAt(i));
            units += (rows == null ? Glyphs.WIDTH : rows[0].length()) + 1;
        }
        return Math.max(0, units) * pixel;
    }

    static void text(Canvas c, String s, float x, float y, float pixel, int color,
                     double radians, int align, float outline) {
        // The glyph grid is rotated by radians about (x, y).
        float cs = (float) Math.cos(radians), sn = (float) Math.sin(radians);
        float width = textWidth(s, pixel);
        // Align -1 starts at x, 0 centres on x, and any positive value ends at x.
        float startUnits = align < 0 ? 0 : align == 0 ? -width / 2f : -width;
        // Optional outline pass in the panel colour, drawn under the text.
        for (int pass = outline > 0 ? 0 : 1; pass < 2; pass++) {
            // Pass 0 draws each run grown by outline in PANEL under the text; starting at pass 1
            // skips it.
            int pen = pass == 0 ? PANEL : color;
            float grow = pass == 0 ? outline : 0;
            float u = startUnits;
            for (int i = 0; i < s.length(); i++) {
                String[] rows = Glyphs.rows(s.charAt(i));
                // A character without a glyph leaves a blank WIDTH-wide gap.
                if (rows == null) { u += (Glyphs.WIDTH + 1) * pixel; continue; }
                int cols = rows[0].length(), h = rows.length;
                for (int row = 0; row < h; row++) {
                    int col = 0;
                    while (col < cols) {
                        // Merges each horizontal run of X into one quad, so a full row such as
                        // "XXXXX" becomes one rectangle instead of five.
                        if (rows[row].charAt(col) != 'X') { col++; continue; }
                        int e = col;
                        while (e + 1 < cols && rows[row].charAt(e + 1) == 'X') e++;
                        float u0 = u + col * pixel - grow, u1 = u + (e + 1) * pixel + grow;
                        // Row 0's top edge is at h/2 pixels and v decreases downward, so the glyph
                        // is centred vertically on y.
                        float v0 = (h / 2f - row) * pixel + grow, v1 = (h / 2f - row - 1) * pixel - grow;
                        // Rotates each (u, v) corner by the angle and moves it to (x, y).
                        quad(c, pen,
                                x + u0 * cs - v0 * sn, y + u0 * sn + v0 * cs,
                                x + u1 * cs - v0 * sn, y + u1 * sn + v0 * cs,
                                x + u1 * cs - v1 * sn, y + u1 * sn + v1 * cs,
                                x + u0 * cs - v1 * sn, y + u0 * sn + v1 * cs);
                        col = e + 1;
                    }
                }
                // Advances by the glyph's width plus a one-pixel gap.
                u += (cols + 1) * pixel;
            }
        }
    }

    /** Receives convex polygons as packed x, y pairs. */
    interface Canvas {
        /**
         * xy holds at least points x, y pairs, and the caller may overwrite it once the call
         * returns.
         */
        void polygon(int color, float[] xy, int points);
    }

    /** Clips convex polygons to an axis-aligned rectangle, one edge at a time. */
    static final class Clip implements Canvas {
        /**
         * Input and output swap roles after each edge. Clipping a convex polygon by one half-plane
         * adds at most one vertex, so a quad ends with at most 8 of the 16 vertices these buffers
         * hold.
         */
        private final Canvas target;
        private final float x0, y0, x1, y1;
        private float[] input = new float[32], output = new float[32];

        Clip(Canvas target, float x0, float y0, float x1, float y1) {
            this.target = target;
            this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
        }

        @Override public void polygon(int color, float[] xy, int points) {
            // An empty or inverted rectangle drops every polygon.
            if (x1 <= x0 || y1 <= y0) return;
            // Copies so the caller's array, often the shared Q, is left unchanged.
            System.arraycopy(xy, 0, input, 0, points * 2);
            int count = points;
            // Edges are clipped in the order left, right, bottom, top, stopping early once nothing
            // is left.
            for (int edge = 0; edge < 4 && count > 0; edge++) {
                int next = 0;
                for (int i = 0; i < count; i++) {
                    int j = (i + 1) % count;
                    float ax = input[i * 2], ay = input[i * 2 + 1];
                    float bx = input[j * 2], by = input[j * 2 + 1];
                    float da = distance(edge, ax, ay), db = distance(edge, bx, by);
                    // A point on an edge counts as inside.
                    boolean inA = da >= 0, inB = db >= 0;
                    if (inA) { output[next * 2] = ax; output[next * 2 + 1] = ay; next++; }
                    if (inA != inB) {
                        // The signs differ here, so da - db is non-zero and t falls in 0..1.
                        float t = da / (da - db);
                        output[next * 2] = ax + (bx - ax) * t;
                        output[next * 2 + 1] = ay + (by - ay) * t;
                        next++;
                    }
                }
                // The result becomes the next edge's input, so after the loop the polygon is in
                // input.
                float[] swap = input; input = output; output = swap;
                count = next;
            }
            // Results with fewer than 3 vertices are dropped; the target receives this clip's own
            // buffer, which the next call overwrites.
            if (count >= 3) target.polygon(color, input, count);
        }

        /**
         * Positive inside, zero on the edge, negative outside.
         */
        private float distance(int edge, float x, float y) {
            return switch (edge) {
                case 0 -> x - x0;
                case 1 -> x1 - x;
                case 2 -> y - y0;
                default -> y1 - y;
            };
        }
    }

    /** Bitmap glyphs: digits and capitals are 5x7, unit glyphs 3x5. */
    static final class Glyphs {
        static final int WIDTH = 5;
        static final int HEIGHT = 7;
        /** Row count of the unit glyphs. */
        static final int UNIT_HEIGHT = 5;
        /**
         * Rows run top to bottom and X marks a lit pixel; every row of a glyph must have the
         * length of its first row, which the width code reads. Map.ofEntries throws on a duplicate
         * key when the class loads.
         */
        private static final Map<Character, String[]> ROWS = Map.ofEntries(
                Map.entry('0', new String[]{".XXX.", "X...X", "X..XX", "X.X.X", "XX..X", "X...X", ".XXX."}),
                Map.entry('1', new String[]{"..X..", ".XX..", "..X..", "..X..", "..X..", "..X..", ".XXX."}),
                Map.entry('2', new String[]{".XXX.", "X...X", "....X", "...X.", "..X..", ".X...", "XXXXX"}),
                Map.entry('3', new String[]{".XXX.", "X...X", "....X", "..XX.", "....X", "X...X", ".XXX."}),
                Map.entry('4', new String[]{"...X.", "..XX.", ".X.X.", "X..X.", "XXXXX", "...X.", "...X."}),
                Map.entry('5', new String[]{"XXXXX", "X....", "XXXX.", "....X", "....X", "X...X", ".XXX."}),
                Map.entry('6', new String[]{".XXX.", "X....", "X....", "XXXX.", "X...X", "X...X", ".XXX."}),
                Map.entry('7', new String[]{"XXXXX", "....X", "...X.", "..X..", ".X...", ".X...", ".X..."}),
                Map.entry('8', new String[]{".XXX.", "X...X", "X...X", ".XXX.", "X...X", "X...X", ".XXX."}),
                Map.entry('9', new String[]{".XXX.", "X...X", "X...X", ".XXXX", "....X", "...X.", ".XX.."}),
                // Capitals needed by the labels.
                Map.entry('A', new String[]{".XXX.", "X...X", "X...X", "XXXXX", "X...X", "X...X", "X...X"}),
                Map.entry('D', new String[]{"XXXX.", "X...X", "X...X", "X...X", "X...X", "X...X", "XXXX."}),
                Map.entry('P', new String[]{"XXXX.", "X...X", "X...X", "XXXX.", "X....", "X....", "X...."}),
                Map.entry('S', new String[]{".XXXX", "X....", "X....", ".XXX.", "....X", "....X", "XXXX."}),
                // Lowercase unit glyphs, five rows.
                Map.entry('b', new String[]{"X..", "X..", "XXX", "X.X", "XXX"}),
                Map.entry('s', new String[]{"XXX", "X..", "XXX", "..X", "XXX"}),
                // Separator in "b/s".
                Map.entry('/', new String[]{"..X", "..X", ".X.", "X..", "X.."}),
                // Letters for "AGL" and "ATT".
                Map.entry('G', new String[]{".XXX.", "X...X", "X....", "X.XXX", "X...X", "X...X", ".XXX."}),
                Map.entry('L', new String[]{"X....", "X....", "X....", "X....", "X....", "X....", "XXXXX"}),
                Map.entry('T', new String[]{"XXXXX", "..X..", "..X..", "..X..", "..X..", "..X..", "..X.."}),
                // Minus sign and missing-value dash.
                Map.entry('-', new String[]{".....", ".....", ".....", "XXXXX", ".....", ".....", "....."}));

        private Glyphs() {
        }

        /**
         * Returns null for characters without a glyph, such as a space.
         */
        static String[] rows(char c) {
            return ROWS.get(c);
        }
    }
}

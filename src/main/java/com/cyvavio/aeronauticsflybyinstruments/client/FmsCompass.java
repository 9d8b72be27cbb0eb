/*
 * Holds compass constants and lookup tables that a static initialiser fills once, so the renderer
 * only reads arrays while drawing. Each tick mark stores its sine, cosine, inner radius (as a
 * fraction of the outer radius) and width, in rising angle order. Each letter glyph becomes a list
 * of filled rectangles. The heading and bearing helpers forward to FmsMountedPose, so the display
 * uses the same maths as the mounted pose, and intro turns the time since lock into a 0 to 1
 * ease-out factor.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsMountedPose;

import java.util.ArrayList;

import net.minecraft.world.phys.Vec3;

/** Precomputed compass-rose tick geometry and letter glyphs for the FMS display. */
final class FmsCompass {
    static final int DEGREE_STEP = 10;
    // 36 ten-degree ticks plus the four intercardinal points
    static final int TICKS = 40;
    static final String LETTERS = "NESW";
    static final double INTRO_SECONDS = 0.5;
    static final float DEGREE_LENGTH = 0.065F;
    static final float POINT_LENGTH = 0.2F;
    static final float DEGREE_WIDTH = 0.028F;
    static final float POINT_WIDTH = 0.045F;
    /**
     * Parallel arrays, all indexed by tick number in rising angle order starting at 0 degrees.
     */
    static final float[] TICK_SIN = new float[TICKS];
    static final float[] TICK_COS = new float[TICKS];
    static final float[] TICK_INNER = new float[TICKS];
    static final float[] TICK_WIDTH = new float[TICKS];
    static final int GLYPH_WIDTH = 5;
    static final int GLYPH_HEIGHT = 7;
    private static final String[][] GLYPHS = {
            {"X...X", "XX..X", "X.X.X", "X..XX", "X...X", "X...X", "X...X"},
            {"XXXXX", "X....", "XXXX.", "X....", "X....", "X....", "XXXXX"},
            {".XXXX", "X....", ".XXX.", "....X", "....X", "X...X", ".XXX."},
            {"X...X", "X...X", "X...X", "X.X.X", "X.X.X", "XX.XX", "X...X"}
    };

    /**
     * Each entry is a flat run of x0, y0, x1, y1 quadruples in glyph cell units, with y counting
     * down from the top row.
     */
    static final float[][] LETTER_RECTS = new float[LETTERS.length()][];

    static {
        // Steps in 5-degree increments so the odd multiples of 45 are reached. index only advances
        // for kept angles, so it ends at exactly TICKS.
        for (int index = 0, degrees = 0; degrees < 360; degrees += 5) {
            // True for all eight multiples of 45, so the four main directions also get the long,
            // wide point tick.
            boolean cardinal = degrees % 45 == 0;
            if (degrees % DEGREE_STEP != 0 && !cardinal) continue;
            double radians = Math.toRadians(degrees);
            TICK_SIN[index] = (float)Math.sin(radians);
            TICK_COS[index] = (float)Math.cos(radians);
            // Stored as a fraction of the outer radius: a plain tick runs from 1 down to 0.935,
            // and a point tick from 1 down to 0.8.
            TICK_INNER[index] = 1 - (cardinal ? POINT_LENGTH : DEGREE_LENGTH);
            TICK_WIDTH[index] = cardinal ? POINT_WIDTH : DEGREE_WIDTH;
            index++;
        }

        for (int letter = 0; letter < GLYPHS.length; letter++) {
            var rects = new ArrayList<Float>();
            for (int y = 0; y < GLYPH_HEIGHT; y++) {
                String row = GLYPHS[letter][y];
                for (int x = 0; x < GLYPH_WIDTH; x++) {
                    if (row.charAt(x) != 'X') continue;
                    // Merges each horizontal run of filled cells into a single rectangle. For
                    // example, a row ".XXX." gives one rectangle from x 1 to 4 instead of three,
                    // and setting x to end skips the cells already covered.
                    int end = x;
                    while (end + 1 < GLYPH_WIDTH && row.charAt(end + 1) == 'X') end++;
                    rects.add((float)x);
                    rects.add((float)y);
                    rects.add((float)(end + 1));
                    rects.add((float)(y + 1));
                    x = end;
                }
            }
            LETTER_RECTS[letter] = new float[rects.size()];
            for (int index = 0; index < rects.size(); index++) LETTER_RECTS[letter][index] = rects.get(index);
        }
    }

    private FmsCompass() {}

    static double heading(Vec3 screenUp, Vec3 screenNormal) {
        return FmsMountedPose.heading(screenUp, screenNormal);
    }

    static double bearing(double fromX, double fromZ, double toX, double toZ) {
        return FmsMountedPose.bearing(fromX, fromZ, toX, toZ);
    }

    static int relativeDegrees(double bearing, double heading) {
        return FmsMountedPose.relativeDegrees(bearing, heading);
    }

    /**
     * Cubic ease-out clamped to 0 to 1. For example, at 0.25 s the fraction is 0.5, which gives 1
     * - 0.5³ = 0.875; at 0.5 s or later the result is 1.
     */
    static float intro(double secondsSinceLock) {
        double fraction = Math.max(0, Math.min(1, secondsSinceLock / INTRO_SECONDS));
        return (float)(1 - Math.pow(1 - fraction, 3));
    }
}

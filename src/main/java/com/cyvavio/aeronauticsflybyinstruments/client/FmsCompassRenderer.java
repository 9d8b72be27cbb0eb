/*
 * Draws the compass onto a flat plane at height SURFACE in block-pixel units, using a single
 * translucent, unculled position-colour render type. render works from an outer radius set by
 * depth and by the intro factor. It draws a black lens backing, then the heading-rotated ticks, a
 * fixed index above the ring, a fixed aircraft triangle, an optional bearing dot and the rotated
 * letters. Every shape is made of quads from quad, and a triangle is a quad with a repeated
 * vertex. The "up" coordinate maps to z as compassZ minus up, so positive up points toward smaller
 * z.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** Draws the FMS compass rose (heading ticks, index, aircraft marker, bearing dot and cardinal letters). */
final class FmsCompassRenderer {
    /**
     * Writes colour only, with no depth, and uses polygon-offset layering so the overlay sits on
     * the block face without z-fighting.
     */
    private static final RenderType FLAT = RenderType.create(
            "aeronautics_fly_by_instruments_fms_compass", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                    .createCompositeState(false));

    private static final float CENTER_X = 8;
    private static final float CENTER_Z = 6;
    private static final float SURFACE = 3.02F;
    private static final float LENS_HALF = 3;
    private static final float RADIUS = 2.45F;
    private static final float INDEX_GAP = 0.08F;
    private static final float INDEX_HEIGHT = 0.32F;
    private static final float INDEX_HALF_WIDTH = 0.17F;
    private static final float TRIANGLE_TIP = 0.42F;
    private static final float TRIANGLE_BASE = -0.30F;
    private static final float TRIANGLE_HALF_WIDTH = 0.26F;
    private static final float STROKE = 0.07F;
    private static final float DOT_RADIUS = 0.17F;
    private static final int DOT_SIDES = 14;
    private static final float LETTER_HEIGHT = 0.50F;
    private static final float LETTER_RADIUS = LENS_HALF * 0.5F;
    private static final int WHITE = 0xF2F2EA;
    private static final int BRASS = 0xE4B763;

    private FmsCompassRenderer() {}

    static void render(PoseStack poses, MultiBufferSource buffers, float depth, double heading, double bearing, float intro) {
        // An intro of 0 or less would be fully transparent, so nothing is drawn.
        if (intro <= 0) return;
        poses.pushPose();
        // Scales to 1/16 so the constants below are in block pixels.
        poses.scale(0.0625F, 0.0625F, 0.0625F);
        float compassZ = 8 - 2 * depth;
        // The radius grows with depth up to 1 and then with the intro. For example, depth 1 and
        // intro 0.5 give 2.45 × 0.925 ≈ 2.27; virtualScale is that radius divided by RADIUS and
        // scales every other shape.
        float scale = RADIUS * Math.min(1, depth);
        scale *= 0.85F + 0.15F * intro;
        float virtualScale = scale / RADIUS;
        int alpha = Math.round(intro * 255);
        var pose = poses.last();
        var consumer = buffers.getBuffer(FLAT);
        float lensTop = 8 - 5 * depth;
        float lensBottom = 8 + depth;
        quad(consumer, pose, CENTER_X - LENS_HALF, lensTop, CENTER_X - LENS_HALF, lensBottom, CENTER_X + LENS_HALF, lensBottom, CENTER_X + LENS_HALF, lensTop, 0x000000, alpha);

        float sine = (float)Math.sin(heading);
        float cosine = (float)Math.cos(heading);
        for (int index = 0; index < FmsCompass.TICKS; index++) {
            // Angle-difference identities give x = sin(tick − heading) and up = cos(tick −
            // heading), so the rose turns opposite to the heading (in radians) and the current
            // heading sits at the top.
            float x = FmsCompass.TICK_SIN[index] * cosine - FmsCompass.TICK_COS[index] * sine;
            float up = FmsCompass.TICK_COS[index] * cosine + FmsCompass.TICK_SIN[index] * sine;
            // Each tick runs from the outer radius inward to its TICK_INNER fraction; its width
            // works out to TICK_WIDTH × scale.
            stroke(consumer, pose, compassZ, x * scale, up * scale,
                    x * scale * FmsCompass.TICK_INNER[index], up * scale * FmsCompass.TICK_INNER[index],
                    FmsCompass.TICK_WIDTH[index] * RADIUS * virtualScale, WHITE, alpha);
        }

        float indexTop = scale + INDEX_GAP + INDEX_HEIGHT;
        // The two middle vertices are the same point, so this draws a triangle whose tip points at
        // the ring from INDEX_GAP above it; it does not rotate with the heading.
        quad(consumer, pose, CENTER_X - INDEX_HALF_WIDTH * virtualScale, compassZ - indexTop,
                CENTER_X, compassZ - scale - INDEX_GAP,
                CENTER_X, compassZ - scale - INDEX_GAP,
                CENTER_X + INDEX_HALF_WIDTH * virtualScale, compassZ - indexTop, WHITE, alpha);

        float tip = TRIANGLE_TIP * virtualScale;
        float base = TRIANGLE_BASE * virtualScale;
        float halfWidth = TRIANGLE_HALF_WIDTH * virtualScale;
        // The three strokes outline the aircraft triangle at the centre; it stays fixed.
        stroke(consumer, pose, compassZ, 0, tip, -halfWidth, base, STROKE * virtualScale, WHITE, alpha);
        stroke(consumer, pose, compassZ, 0, tip, halfWidth, base, STROKE * virtualScale, WHITE, alpha);
        stroke(consumer, pose, compassZ, -halfWidth, base, halfWidth, base, STROKE * virtualScale, WHITE, alpha);

        // A NaN bearing means there is no target, so the dot is left out.
        if (!Double.isNaN(bearing)) {
            double relative = bearing - heading;
            // Puts the dot just inside the outer radius, at the angle bearing − heading measured
            // clockwise from the top.
            float dotRadius = scale * 0.9675F;
            float dotX = CENTER_X + (float)Math.sin(relative) * dotRadius;
            float dotZ = compassZ - (float)Math.cos(relative) * dotRadius;
            float radius = DOT_RADIUS * virtualScale;
            for (int side = 0; side < DOT_SIDES; side++) {
                double start = side * Math.PI * 2 / DOT_SIDES;
                double end = (side + 1) * Math.PI * 2 / DOT_SIDES;
                // Each quad repeats the centre point, giving one of DOT_SIDES pie slices that
                // together fill the disc.
                quad(consumer, pose, dotX, dotZ, dotX, dotZ,
                        dotX + radius * (float)Math.cos(start), dotZ + radius * (float)Math.sin(start),
                        dotX + radius * (float)Math.cos(end), dotZ + radius * (float)Math.sin(end), BRASS, alpha);
            }
        }

        // Size of one glyph cell, chosen so the full glyph height equals LETTER_HEIGHT ×
        // virtualScale.
        float pixel = LETTER_HEIGHT * virtualScale / FmsCompass.GLYPH_HEIGHT;
        float glyphCenterX = FmsCompass.GLYPH_WIDTH / 2F;
        float glyphCenterY = FmsCompass.GLYPH_HEIGHT / 2F;
        for (int direction = 0; direction < FmsCompass.LETTER_RECTS.length; direction++) {
            // Letter number i sits at i × 90 degrees minus the heading, so the letters turn with
            // the ticks.
            double relative = direction * Math.PI / 2 - heading;
            float forwardX = (float)Math.sin(relative);
            float forwardUp = (float)Math.cos(relative);
            // The right vector is the forward vector turned 90 degrees clockwise, so each glyph
            // stays upright with respect to its own direction.
            float rightX = forwardUp;
            float rightUp = -forwardX;
            float originX = forwardX * LETTER_RADIUS * virtualScale;
            float originUp = forwardUp * LETTER_RADIUS * virtualScale;
            float[] rects = FmsCompass.LETTER_RECTS[direction];
            for (int i = 0; i < rects.length; i += 4) {
                float right0 = (rects[i] - glyphCenterX) * pixel;
                // Glyph rows count downward, so y is subtracted from the centre to give "up".
                float up0 = (glyphCenterY - rects[i + 1]) * pixel;
                float right1 = (rects[i + 2] - glyphCenterX) * pixel;
                float up1 = (glyphCenterY - rects[i + 3]) * pixel;
                quad(consumer, pose, lensX(originX, rightX, forwardX, right0, up0), lensZ(compassZ, originUp, rightUp, forwardUp, right0, up0),
                        lensX(originX, rightX, forwardX, right0, up1), lensZ(compassZ, originUp, rightUp, forwardUp, right0, up1),
                        lensX(originX, rightX, forwardX, right1, up1), lensZ(compassZ, originUp, rightUp, forwardUp, right1, up1),
                        lensX(originX, rightX, forwardX, right1, up0), lensZ(compassZ, originUp, rightUp, forwardUp, right1, up0), WHITE, alpha);
            }
        }
        poses.popPose();
    }

    /**
     * Turns glyph-local right and up into plane x, shifted out to the letter's origin.
     */
    private static float lensX(float originX, float rightX, float forwardX, float right, float up) {
        return CENTER_X + originX + rightX * right + forwardX * up;
    }

    private static float lensZ(float compassZ, float originUp, float rightUp, float forwardUp, float right, float up) {
        return compassZ - (originUp + rightUp * right + forwardUp * up);
    }

    private static void stroke(VertexConsumer consumer, PoseStack.Pose pose, float compassZ,
                               float startX, float startZ, float endX, float endZ, float width, int color, int alpha) {
        float lengthX = endX - startX;
        float lengthZ = endZ - startZ;
        float length = (float)Math.sqrt(lengthX * lengthX + lengthZ * lengthZ);
        // A zero-length segment has no direction and would divide by zero, so it is skipped.
        if (length < 1e-5F) return;
        // Each end is pushed out by half the width along the line, giving square caps, and axis is
        // the half-width perpendicular to the line that sets its thickness.
        float scaleX = lengthX / length * width / 2;
        float scaleZ = lengthZ / length * width / 2;
        float axisX = -scaleZ;
        float axisZ = scaleX;
        quad(consumer, pose,
                CENTER_X + startX - scaleX + axisX, compassZ - (startZ - scaleZ + axisZ),
                CENTER_X + startX - scaleX - axisX, compassZ - (startZ - scaleZ - axisZ),
                CENTER_X + endX + scaleX - axisX, compassZ - (endZ + scaleZ - axisZ),
                CENTER_X + endX + scaleX + axisX, compassZ - (endZ + scaleZ + axisZ), color, alpha);
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose,
                             float x0, float z0, float x1, float z1, float x2, float z2, float x3, float z3, int color, int alpha) {
        // Splits 0xRRGGBB into channels; every vertex uses the alpha passed in.
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        consumer.addVertex(pose, x0, SURFACE, z0).setColor(red, green, blue, alpha);
        consumer.addVertex(pose, x1, SURFACE, z1).setColor(red, green, blue, alpha);
        consumer.addVertex(pose, x2, SURFACE, z2).setColor(red, green, blue, alpha);
        consumer.addVertex(pose, x3, SURFACE, z3).setColor(red, green, blue, alpha);
    }
}

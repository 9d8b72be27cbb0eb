package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.Level;

/**
 * Draws the attitude display layout onto the instrument face, converting the
 * layout's 12-unit canvas into model units (1/16 block).
 */
final class AttitudeDisplayRenderer {
    /**
     * Position and colour quads with depth writes off and a polygon offset, so later polygons
     * layer over earlier ones on the face. Culling is off, so winding does not matter.
     */
    private static final RenderType FLAT = RenderType.create(
            "aeronautics_fly_by_instruments_attitude_display",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            8192,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .setLayeringState(RenderStateShard.POLYGON_OFFSET_LAYERING)
                    .createCompositeState(false));

    static final float CENTER = 8f;
    /** Height of the canvas centre on the wedge face. */
    static final float WEDGE_CENTER_Y = 7f;
    /** Depth of the wedge face. */
    static final float LENS_FACE_WEDGE = 13.02f;
    /** Height of the flat plate face. */
    static final float LENS_FACE_PLATE = 3.02f;
    static final float LENS = 8f;
    /** Canvas-to-model scale. */
    static final float SCALE = 0.6666667f;

    private AttitudeDisplayRenderer() {
    }

    /** {@code night} 0 = day .. 1 = night (palette blend only). */
    static void render(PoseStack poses, MultiBufferSource buffers, boolean wedge,
                       AttitudeDisplayState state, float night) {
        poses.pushPose();
        // Model units are 1/16 block.
        poses.scale(0.0625f, 0.0625f, 0.0625f);
        PoseStack.Pose pose = poses.last();
        VertexConsumer out = buffers.getBuffer(
                buffers instanceof SuperRenderTypeBuffer ? RenderType.gui() : FLAT);
        AttitudeDisplayLayout.build(
                (color, xy, points) -> emit(out, pose, wedge, color, xy, points),
                state, night);
        poses.popPose();
    }

    /**
     * Day/night factor from the client level: 1 in dimensions without
     * skylight, otherwise derived from the client's sky brightness.
     */
    static float night(Level level, float partialTick) {
        if (level == null) return 0f;
        if (!level.dimensionType().hasSkyLight()) return 1f;
        if (level instanceof ClientLevel client) {
            // Sky darken 1 gives 0 and 0.2 or less gives 1. Example: 0.6 gives 0.5.
            return Math.max(0f, Math.min(1f, (1f - client.getSkyDarken(partialTick)) / 0.8f));
        }
        return 0f;
    }

    private static void emit(VertexConsumer out, PoseStack.Pose pose, boolean wedge,
                             int color, float[] xy, int points) {
        int r = (color >> 16) & 255, g = (color >> 8) & 255, b = color & 255;
        // Fans into quads from vertex 0: 0,1,2,3, then 0,3,4,5. A leftover triangle repeats its
        // last vertex, so a triangle becomes 0,1,2,2. Polygons must be convex.
        for (int i = 1; i < points - 1; i += 2) {
            vertex(out, pose, wedge, r, g, b, xy, 0);
            vertex(out, pose, wedge, r, g, b, xy, i);
            vertex(out, pose, wedge, r, g, b, xy, i + 1);
            vertex(out, pose, wedge, r, g, b, xy, Math.min(i + 2, points - 1));
        }
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, boolean wedge,
                               int r, int g, int b, float[] xy, int index) {
        // Both faces map canvas x to model x around CENTER; alpha is always 255.
        float x = xy[index * 2] * SCALE, yCanvas = xy[index * 2 + 1] * SCALE;
        // The wedge face maps canvas y to model y; the flat plate maps it to -z.
        if (wedge) {
            out.addVertex(pose, CENTER + x, WEDGE_CENTER_Y + yCanvas, LENS_FACE_WEDGE)
                    .setColor(r, g, b, 255);
        } else {
            out.addVertex(pose, CENTER + x, LENS_FACE_PLATE, CENTER - yCanvas)
                    .setColor(r, g, b, 255);
        }
    }
}

/*
 * Builds three render types through RenderType.create for the wiring view, and the terrain scanner
 * debug lines reuse LINES. SHADE and ICONS take position-colour quads, while LINES takes
 * position-colour-normal lines. All three blend translucently, skip face culling and write colour
 * only. The two false flags turn off crumbling and sorting on upload, and
 * createCompositeState(false) gives no outline pass. The numbers 256, 4096 and 1024 are each
 * type's buffer size.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderType;

/// The x-ray render types of the wiring view. None tests depth, so the overlay shows through the world; none writes depth, so later batches are not hidden by it. Extends [RenderType] only to reach its protected state shards.
final class WiringViewRenderTypes extends RenderType {
    /**
     * The darkening sheet in front of the camera: translucent position-colour quads, drawn from
     * both sides.
     */
    static final RenderType SHADE = create(
            "aeronautics_fly_by_instruments_wiring_shade",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * The wires: position-colour-normal lines, two pixels wide. The normal carries the line
     * direction, which the lines shader needs to widen it on screen.
     */
    static final RenderType LINES = create(
            "aeronautics_fly_by_instruments_wiring_lines",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            4096,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LINES_SHADER)
                    .setLineState(new LineStateShard(OptionalDouble.of(2.0D)))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Node markers: camera-facing position-colour quads, drawn after the wires so they sit on
     * top.
     */
    static final RenderType ICONS = create(
            "aeronautics_fly_by_instruments_wiring_icons",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1024,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Never called. The class exists only for the static fields.
     */
    private WiringViewRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        // Passes its arguments straight to RenderType, whose constructor a subclass must call;
        // being private, it keeps other code from building an instance.
        super(name, format, mode, size, affectsCrumbling, sortOnUpload, setup, clear);
    }
}

/*
 * Holds a single render type, which LampModuleRenderer uses for its lit lens and emitter quads. It
 * is built once, when the class loads, through RenderType's protected create factory.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;

/// The emissive render type the lamp draws its lit quads with: translucent, uncull, on the block atlas. Extends [RenderType] only to reach its protected state shards.
final class LampRenderTypes extends RenderType {
    /**
     * Uses the entity vertex format in quad mode with a 1536-byte buffer. The buffer sorts on
     * upload so translucent faces blend in order, and depth is written along with colour.
     */
    static final RenderType EMISSIVE = create(
            "aeronautics_fly_by_instruments_lamp_emissive",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            true,
            true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(TextureAtlas.LOCATION_BLOCKS, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false));

    /**
     * RenderType has no no-argument constructor, so this subclass must forward one to it. Keeping
     * it private leaves the class as a holder for the static field alone.
     */
    private LampRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, size, affectsCrumbling, sortOnUpload, setup, clear);
    }
}

// Stand-in for Minecraft's RenderType (host class, not the real game): named render types made from state shards; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> NAMED = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** The one render type of a given name (and texture), made on first use like the game's memoised types. */
    private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState.Builder state) {
        // Every type made here passes false for affectsCrumbling, sortOnUpload and outline, with
        // buffer size 1536; the game's entity types pass true for crumbling and outline, and
        // entityTranslucentCull also sorts on upload. The game names entity types without the
        // texture and keeps one per texture in a memo, where here the texture is part of both the
        // name and the key.
        return NAMED.computeIfAbsent(name, key -> create(key, format, mode, 1536, state.createCompositeState(false)));
    }

    private static CompositeState.Builder entity(ResourceLocation texture, ShaderStateShard shader, boolean cull) {
        return CompositeState.builder().setShaderState(shader).setTextureState(new TextureStateShard(texture, false, false))
                .setCullState(cull ? CULL : NO_CULL).setLightmapState(LIGHTMAP).setOverlayState(OVERLAY);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return named("entity_cutout[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                entity(texture, RENDERTYPE_ENTITY_CUTOUT_SHADER, true));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return named("entity_cutout_no_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                entity(texture, RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER, false));
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return named("entity_translucent_cull[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                entity(texture, RENDERTYPE_ENTITY_TRANSLUCENT_SHADER, true).setTransparencyState(TRANSLUCENT_TRANSPARENCY));
    }

    /**
     * The game's lines type also draws into the item-entity output target; this stub has no output
     * state shard, so that part is absent.
     */
    public static RenderType lines() {
        return named("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES,
                CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setLineState(new LineStateShard(java.util.OptionalDouble.empty())).setLayeringState(VIEW_OFFSET_Z_LAYERING).setWriteMaskState(COLOR_DEPTH_WRITE).setCullState(NO_CULL));
    }

    public static RenderType gui() {
        return named("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS,
                CompositeState.builder().setShaderState(RENDERTYPE_GUI_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY));
    }

    /** A render type built from a composite state. */
    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // Both hooks are empty, so unlike the game no shard of the composite state is set up
            // or cleared around a draw.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
            }, () -> {
            });
            this.state = state;
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = List.copyOf(states);
            this.outline = outline;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private RenderStateShard texture = NO_TEXTURE;
            private RenderStateShard shader = NO_SHADER;
            private RenderStateShard transparency = NO_TRANSPARENCY;
            private RenderStateShard depthTest = LEQUAL_DEPTH_TEST;
            private RenderStateShard cull = CULL;
            private RenderStateShard lightmap = NO_LIGHTMAP;
            private RenderStateShard overlay = NO_OVERLAY;
            private RenderStateShard layering = NO_LAYERING;
            private RenderStateShard writeMask = COLOR_DEPTH_WRITE;
            private RenderStateShard line = DEFAULT_LINE;

            public Builder setLineState(LineStateShard state) {
                line = state;
                return this;
            }

            public Builder setTextureState(EmptyTextureStateShard state) {
                texture = state;
                return this;
            }

            public Builder setShaderState(ShaderStateShard state) {
                shader = state;
                return this;
            }

            public Builder setTransparencyState(TransparencyStateShard state) {
                transparency = state;
                return this;
            }

            public Builder setDepthTestState(DepthTestStateShard state) {
                depthTest = state;
                return this;
            }

            public Builder setCullState(CullStateShard state) {
                cull = state;
                return this;
            }

            public Builder setLightmapState(LightmapStateShard state) {
                lightmap = state;
                return this;
            }

            public Builder setOverlayState(OverlayStateShard state) {
                overlay = state;
                return this;
            }

            public Builder setLayeringState(LayeringStateShard state) {
                layering = state;
                return this;
            }

            public Builder setWriteMaskState(WriteMaskStateShard state) {
                writeMask = state;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                List<RenderStateShard> states = new ArrayList<>(List.of(texture, shader, transparency, depthTest, cull,
                        lightmap, overlay, layering, writeMask, line));
                return new CompositeState(states, outline);
            }
        }
    }
}

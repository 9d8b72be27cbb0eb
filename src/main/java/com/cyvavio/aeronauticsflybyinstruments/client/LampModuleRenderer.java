package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvavio.aeronauticsflybyinstruments.panel.LampIndication;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.model.data.ModelData;

/// Draws a lamp module's item model in four variants (red or amber, lit or unlit), splitting its quads into housing, lens and emitter by sprite so the lit parts can be drawn emissive.
final class LampModuleRenderer {
    /// Render type for the lit lens and emitter quads.
    static final RenderType EMISSIVE = LampRenderTypes.EMISSIVE;

    private static final Set<ResourceLocation> LENS = Set.of(
            texture("lamp_glass_red"), texture("lamp_glass_amber"));
    private static final Set<ResourceLocation> EMITTER = Set.of(
            texture("lamp_filament_on"), texture("lamp_filament_off"), texture("lamp_filament_on_amber"));

    /// One stack per variant; the custom model data selects a separate baked model for each.
    private final ItemStack[] stacks = new ItemStack[4];
    private final Layers[] layers = new Layers[4];

    /**
     * Index 0 has no custom model data. The order is unlit red, lit red, unlit amber, lit amber,
     * matching the variant in render.
     */
    LampModuleRenderer(Item item) {
        for (int index = 0; index < stacks.length; index++) {
            stacks[index] = new ItemStack(item);
            if (index > 0)
                stacks[index].set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(index));
        }
    }

    void render(int intensity, LampIndication.Color color, Level level, PoseStack poses,
            MultiBufferSource buffers, int light, int overlay) {
        boolean lit = intensity > 0;
        // For example, amber and lit gives 2 + 1 = 3. Zero or negative intensity counts as unlit.
        int variant = (color == LampIndication.Color.AMBER ? 2 : 0) + (lit ? 1 : 0);
        ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
        ItemStack stack = stacks[variant];
        // Resolved on every call, so a resource reload reaches the cached split below.
        BakedModel model = renderer.getModel(stack, level, null, 0);
        Layers cached = layers[variant];
        // Rebuild the split whenever the resolved model changes.
        if (cached == null || cached.model() != model)
            layers[variant] = cached = Layers.from(model);

        // Lit: lens and emitter drawn emissive; unlit: emitter and lens drawn with the world light.
        VertexConsumer opaque = buffers.getBuffer(Sheets.cutoutBlockSheet());
        renderer.renderQuadList(poses, opaque, cached.housing(), stack, light, overlay);
        if (lit) {
            VertexConsumer emissive = buffers.getBuffer(EMISSIVE);
            // Brightness follows the intensity; the quads keep their baked colour.
            float brightness = intensity / 15f;
            for (BakedQuad quad : cached.luminous())
                emissive.putBulkData(poses.last(), quad, brightness, brightness, brightness, 1f, LightTexture.FULL_BRIGHT, overlay);
        } else {
            renderer.renderQuadList(poses, opaque, cached.emitter(), stack, light, overlay);
            // The lens goes on the translucent sheet so its transparency blends.
            renderer.renderQuadList(poses, buffers.getBuffer(Sheets.translucentCullBlockSheet()), cached.lens(), stack, light, overlay);
        }
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "block/" + name);
    }

    /// One cached split, kept against the model it was made from.
    private record Layers(BakedModel model, List<BakedQuad> housing, List<BakedQuad> lens,
            List<BakedQuad> emitter, List<BakedQuad> luminous) {
        /// Collects the quads of every face plus the unculled list, then sorts them by sprite.
        static Layers from(BakedModel model) {
            java.util.ArrayList<BakedQuad> quads = new java.util.ArrayList<>();
            // The seed is reset before each query, so models with random variants split the same
            // way on every rebuild.
            RandomSource random = RandomSource.create(42L);
            for (Direction direction : Direction.values()) {
                random.setSeed(42L);
                quads.addAll(model.getQuads(null, direction, random, ModelData.EMPTY, null));
            }
            random.setSeed(42L);
            quads.addAll(model.getQuads(null, null, random, ModelData.EMPTY, null));
            java.util.ArrayList<BakedQuad> housing = new java.util.ArrayList<>();
            java.util.ArrayList<BakedQuad> lens = new java.util.ArrayList<>();
            java.util.ArrayList<BakedQuad> emitter = new java.util.ArrayList<>();
            for (BakedQuad quad : quads) {
                // Sorted by sprite name. Any sprite in neither set counts as housing. The "off"
                // filament is in EMITTER too, so it also glows when lit.
                ResourceLocation name = quad.getSprite().contents().name();
                if (LENS.contains(name)) {
                    lens.add(quad);
                } else if (EMITTER.contains(name)) {
                    emitter.add(quad);
                } else {
                    housing.add(quad);
                }
            }
            // Only the lens and the emitter glow when lit.
            java.util.ArrayList<BakedQuad> luminous = new java.util.ArrayList<>(emitter);
            luminous.addAll(lens);
            // Immutable copies, because the split is cached and reused across frames.
            return new Layers(model, List.copyOf(housing), List.copyOf(lens), List.copyOf(emitter), List.copyOf(luminous));
        }
    }
}

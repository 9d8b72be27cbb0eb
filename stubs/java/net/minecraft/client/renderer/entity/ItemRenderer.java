// Stand-in for Minecraft's ItemRenderer (host class, not the real game): item models from the model manager; rendering feeds quads to consumers, nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final ModelManager models;
    private int itemsRendered;

    public ItemRenderer(ModelManager models) {
        this.models = models;
    }

    /**
     * Minecraft resolves item overrides from level, entity and seed; this stub ignores them and
     * returns the inventory model.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.getItemModel(stack);
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int packedLight, int packedOverlay,
            PoseStack poseStack, VertexConsumer consumer) {
        itemsRendered++;
        RandomSource random = RandomSource.create(42L);
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            renderQuadList(poseStack, consumer, model.getQuads(null, direction, random), stack, packedLight, packedOverlay);
        }
        random.setSeed(42L);
        renderQuadList(poseStack, consumer, model.getQuads(null, null, random), stack, packedLight, packedOverlay);
    }

    public void renderQuadList(PoseStack poseStack, VertexConsumer consumer, List<BakedQuad> quads, ItemStack stack,
            int packedLight, int packedOverlay) {
        PoseStack.Pose pose = poseStack.last();
        for (BakedQuad quad : quads) {
            // Minecraft colours tinted quads with the item's colour; this stub always passes
            // white.
            consumer.putBulkData(pose, quad, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
        }
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        // Display context is ignored: no transforms and no per-model render type, unlike
        // Minecraft.
        renderModelLists(getModel(stack, level, null, seed), stack, packedLight, packedOverlay, poseStack,
                buffers.getBuffer(Sheets.cutoutBlockSheet()));
    }

    /** How many item models were rendered (for tests). */
    public int itemsRendered() {
        return itemsRendered;
    }
}

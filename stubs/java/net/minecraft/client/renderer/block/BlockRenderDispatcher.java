// Stand-in for Minecraft's BlockRenderDispatcher (host class, not the real game): block models by state and single-block rendering that draws nothing visible.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager models;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private int singleBlocksRendered;

    public BlockRenderDispatcher(ModelManager models) {
        this.models = models;
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    public BakedModel getBlockModel(BlockState state) {
        return models.getBlockModel(state);
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
            int packedOverlay) {
        singleBlocksRendered++;
        // Minecraft picks the buffer by the model's render type, applies block colours and skips
        // invisible shapes; this stub always uses the cutout sheet, untinted.
        modelRenderer.renderModel(poseStack.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()), state,
                getBlockModel(state), 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
    }

    /** How many single blocks were rendered (for tests). */
    public int singleBlocksRendered() {
        return singleBlocksRendered;
    }
}

// Stand-in for Minecraft's BlockEntityRendererProvider (host interface, not the real game): makes a renderer from the client's context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final ModelManager modelManager;
        private final Font font;

        public Context(BlockRenderDispatcher blockRenderDispatcher, ItemRenderer itemRenderer, ModelManager modelManager,
                Font font) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.modelManager = modelManager;
            this.font = font;
        }

        /** The context of the running client. */
        public Context() {
            // Minecraft's Context has no no-argument constructor; this one reads the running
            // client's singletons.
            this(Minecraft.getInstance().getBlockRenderer(), Minecraft.getInstance().getItemRenderer(),
                    Minecraft.getInstance().getModelManager(), Minecraft.getInstance().font);
        }

        public BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }
    }
}
